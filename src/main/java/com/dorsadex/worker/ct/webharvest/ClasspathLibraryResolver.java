/*
 * Writes each library's bytes to a file named by that library inside one target folder and returns
 * the written paths. Names that would land outside the folder, or on the folder itself, are
 * rejected before anything is written. The collection overload resolves libraries one by one in
 * iteration order. If one fails, the exception propagates and the files already written stay on
 * disk.
 */
package com.dorsadex.worker.ct.webharvest;

import com.freedomoss.crowdcontrol.webharvest.classpath.ClasspathLibrary;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ClasspathLibraryResolver {

    private static final Logger logger = LoggerFactory.getLogger(ClasspathLibraryResolver.class);

    private final Path targetFolder;

    ClasspathLibraryResolver(Path targetFolder) {
        this.targetFolder = targetFolder;
    }

    /**
     * Validation runs first, so a missing name or missing data fails with a clear message before
     * any path work. FileUtils creates missing parent folders and replaces an existing file of the
     * same name.
     */
    Path resolve(ClasspathLibrary library) throws IOException {
        validate(library);
        Path resolvedFile = resolveInsideTargetFolder(library.getFileName());
        FileUtils.writeByteArrayToFile(resolvedFile.toFile(), library.getData());
        logger.trace("Resolved '{}'", resolvedFile);
        return resolvedFile;
    }

    Collection<Path> resolve(Collection<ClasspathLibrary> libraries) throws IOException {
        if (libraries.isEmpty()) {
            return Collections.emptyList();
        }
        List<Path> resolved = new ArrayList<>(libraries.size());
        for (ClasspathLibrary library : libraries) {
            resolved.add(resolve(library));
        }
        return resolved;
    }

    /**
     * Both sides are made absolute and normalized before comparing. With target "libs", "../x.jar"
     * normalizes to the parent folder and "." or "" normalizes to "libs" itself, so all three are
     * rejected. "a/../b.jar" normalizes to "libs/b.jar" and is accepted.
     */
    private Path resolveInsideTargetFolder(String fileName) {
        Path baseFolder = targetFolder.toAbsolutePath().normalize();
        Path candidate = baseFolder.resolve(fileName).normalize();
        if (!candidate.startsWith(baseFolder) || candidate.equals(baseFolder)) {
            throw new IllegalArgumentException("File name must point inside the target folder: " + fileName);
        }
        // The returned path is built from the unnormalized target folder, so it stays relative
        // when the target folder is relative.
        return targetFolder.resolve(fileName);
    }

    /**
     * An empty data array is allowed and produces an empty file.
     */
    private static void validate(ClasspathLibrary library) {
        if (StringUtils.isEmpty(library.getFileName())) {
            throw new IllegalArgumentException("File name must not be null or empty");
        }
        if (library.getData() == null) {
            throw new IllegalArgumentException("Library must not contain null data");
        }
    }
}
