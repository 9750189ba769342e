/*
 * Turns a project's zipped classes and libraries into folders on disk and returns them as
 * classpath entries. The constructor empties or creates the root folder once. Each resolve call
 * then makes a fresh "run-" subfolder, unzips the classes into debug-classes and writes the
 * libraries into debug-libs. The returned absolute paths list the classes folder first, then the
 * libraries in their given order. LinkedHashSet keeps that order and drops duplicate paths.
 */
package com.dorsadex.worker.ct.webharvest;

import com.freedomoss.crowdcontrol.webharvest.classpath.ClasspathLibrary;
import com.freedomoss.crowdcontrol.webharvest.classpath.ProjectDependencies;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.zeroturnaround.zip.ZipUtil;

class ProjectDependenciesResolver {

    private final Path rootFolder;

    /**
     * Cleaning here removes every folder left by earlier runs under this root, including those of
     * other resolver instances that share it.
     */
    ProjectDependenciesResolver(Path rootFolder) throws IOException {
        this.rootFolder = createOrCleanFolder(rootFolder);
    }

    Set<String> resolve(ProjectDependencies dependencies) throws IOException {
        // A uniquely named temp folder lets repeated calls on one resolver avoid colliding with
        // each other.
        Path workingFolder = Files.createTempDirectory(rootFolder, "run-");
        Set<String> classpath = new LinkedHashSet<>();
        classpath.add(resolveClassesFolder(workingFolder, dependencies));
        classpath.addAll(resolveLibs(workingFolder, dependencies));
        return classpath;
    }

    private String resolveClassesFolder(Path workingFolder, ProjectDependencies dependencies) throws IOException {
        // createDirectory fails if the folder already exists. The fresh working folder guarantees
        // it does not.
        Path classesFolder = Files.createDirectory(workingFolder.resolve("debug-classes"));
        try (InputStream inputStream = new ByteArrayInputStream(dependencies.getZippedClasses())) {
            ZipUtil.unpack(inputStream, classesFolder.toFile());
        }
        return classesFolder.toAbsolutePath().toString();
    }

    private List<String> resolveLibs(Path workingFolder, ProjectDependencies dependencies) throws IOException {
        List<ClasspathLibrary> libraries = dependencies.getLibraries();
        if (libraries.isEmpty()) {
            return Collections.emptyList();
        }
        // The libs folder is created only when there is at least one library, so an empty library
        // list leaves no debug-libs folder.
        Path libsFolder = Files.createDirectory(workingFolder.resolve("debug-libs"));
        ClasspathLibraryResolver libraryResolver = new ClasspathLibraryResolver(libsFolder);
        return libraryResolver.resolve(libraries).stream()
                .map(path -> path.toAbsolutePath().toString())
                .collect(Collectors.toList());
    }

    private static Path createOrCleanFolder(Path folder) throws IOException {
        // If cleanup fails partway, the error is swallowed and stale files may remain in the root.
        if (folder.toFile().exists()) {
            try {
                FileUtils.cleanDirectory(folder.toFile());
            } catch (IOException ignored) {
                // a failed cleanup does not stop resolution
            }
        } else {
            Files.createDirectories(folder);
        }
        return folder;
    }
}
