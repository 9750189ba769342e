// Stand-in for the platform's ClasspathLibrary: one library file of a studio project.
package com.freedomoss.crowdcontrol.webharvest.classpath;

public class ClasspathLibrary {

    private String fileName;
    private byte[] data;

    public String getFileName() {
        return fileName;
    }

    public byte[] getData() {
        return data;
    }
}
