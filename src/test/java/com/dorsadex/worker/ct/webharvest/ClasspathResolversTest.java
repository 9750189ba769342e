/*
 * Unit tests of the classpath resolvers on a JUnit temporary folder, run without Spring. They
 * cover ClasspathLibraryResolver's checks on a library's name and data,
 * ProjectDependenciesResolver emptying its root when constructed, and a project with no libraries.
 * Libraries and dependencies are built from JSON because these types offer getters only.
 */
package com.dorsadex.worker.ct.webharvest;

import com.freedomoss.crowdcontrol.webharvest.classpath.ClasspathLibrary;
import com.freedomoss.crowdcontrol.webharvest.classpath.ProjectDependencies;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class ClasspathResolversTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @TempDir
    Path folder;

    @Test
    void refusesLibraryNamesOutsideTheFolderAndNullData() throws IOException {
        ClasspathLibraryResolver resolver = new ClasspathLibraryResolver(folder);
        // Each library except the last has one byte of data, so only its name can cause the
        // refusal.
        ClasspathLibrary empty = library("", new byte[1]);
        ClasspathLibrary escaping = library("../x.jar", new byte[1]);
        ClasspathLibrary folderItself = library(".", new byte[1]);
        ClasspathLibrary noData = library("x.jar", null);

        // An empty name is refused with the same message as a null one.
        assertThatThrownBy(() -> resolver.resolve(empty)).hasMessage("File name must not be null or empty");
        assertThatThrownBy(() -> resolver.resolve(escaping))
                .hasMessage("File name must point inside the target folder: ../x.jar");
        // A name of "." points to the folder itself, which does not count as inside it.
        assertThatThrownBy(() -> resolver.resolve(folderItself))
                .hasMessage("File name must point inside the target folder: .");
        assertThatThrownBy(() -> resolver.resolve(noData)).hasMessage("Library must not contain null data");
    }

    @Test
    void newResolverCleansTheRoot() throws IOException {
        Path leftOver = Files.createDirectories(folder.resolve("run-old/debug-classes"));

        // Constructing the resolver is enough, with no resolve call, to delete leftover run
        // folders from earlier runs.
        new ProjectDependenciesResolver(folder);

        assertThat(folder).isEmptyDirectory();
        assertThat(leftOver).doesNotExist();
    }

    @Test
    void noLibrariesMakeNoLibsFolder() throws IOException {
        ProjectDependencies dependencies =
                MAPPER.readValue("{\"zippedClasses\":\"\",\"libraries\":[]}", ProjectDependencies.class);

        Set<String> classpath = new ProjectDependenciesResolver(folder).resolve(dependencies);

        Path classesFolder = Path.of(classpath.iterator().next());
        // With no libraries, the classpath holds only the classes folder.
        assertThat(classpath).hasSize(1);
        assertThat(classesFolder).isDirectory().hasFileName("debug-classes");
        // The libs folder would sit beside debug-classes, so its absence shows it is not created
        // when there are no libraries.
        assertThat(classesFolder.resolveSibling("debug-libs")).doesNotExist();
    }

    private static ClasspathLibrary library(String fileName, byte[] data) throws IOException {
        // Passing a null array to put stores JSON null, so that library's data is read back as
        // null.
        return MAPPER.treeToValue(MAPPER.createObjectNode().put("fileName", fileName).put("data", data),
                ClasspathLibrary.class);
    }
}
