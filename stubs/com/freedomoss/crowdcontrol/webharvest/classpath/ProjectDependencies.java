// Stand-in for the platform's ProjectDependencies: a studio project's zipped classes and libraries.
package com.freedomoss.crowdcontrol.webharvest.classpath;

import java.util.List;

public class ProjectDependencies {

    private byte[] zippedClasses;
    private List<ClasspathLibrary> libraries;

    public byte[] getZippedClasses() {
        return zippedClasses;
    }

    public List<ClasspathLibrary> getLibraries() {
        return libraries;
    }
}
