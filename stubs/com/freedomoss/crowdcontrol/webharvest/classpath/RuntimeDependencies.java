// Stand-in for the platform's RuntimeDependencies: a task's project dependencies and resolved classpath.
package com.freedomoss.crowdcontrol.webharvest.classpath;

import java.util.Set;

public class RuntimeDependencies {

    private ProjectDependencies projectDependencies;
    private Set<String> resolvedClasspath;

    public boolean hasProjectDependencies() {
        return projectDependencies != null;
    }

    public ProjectDependencies getProjectDependencies() {
        return projectDependencies;
    }

    public Set<String> getResolvedClasspath() {
        return resolvedClasspath;
    }

    public void setResolvedClasspath(Set<String> resolvedClasspath) {
        this.resolvedClasspath = resolvedClasspath;
    }
}
