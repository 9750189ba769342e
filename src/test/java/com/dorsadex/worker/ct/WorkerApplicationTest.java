package com.dorsadex.worker.ct;

import com.freedomoss.crowdcontrol.webharvest.executor.WebharvestTaskInput;
import com.dorsadex.spa.core.execution.api.task.TaskInput;
import com.dorsadex.worker.ct.executors.WebharvestTaskExecutor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest(properties = "webharvest.working.dir=target/test-work")
@ExtendWith(OutputCaptureExtension.class)
class WorkerApplicationTest {

    private static final Path STUDIO_ROOT = Path.of("target/test-work/studio-debug");

    @Autowired
    private WebharvestTaskExecutor taskExecutor;
    @Autowired
    private ObjectMapper objectMapper;

    @Test
    void writesStudioProjectAndSetsResolvedClasspath() throws IOException {
        TaskInput<WebharvestTaskInput> task = readTask(Files.readString(Path.of("stubs/task.json")));

        taskExecutor.execute(task);

        Path run = Files.list(STUDIO_ROOT).findFirst().orElseThrow().toAbsolutePath();
        assertThat(task.getData().getRuntimeDependencies().getResolvedClasspath()).containsExactly(
                run.resolve("debug-classes").toString(),
                run.resolve("debug-libs/a.jar").toString(),
                run.resolve("debug-libs/lib/b.jar").toString());
        assertThat(run.resolve("debug-classes/com/example/Hello.class")).hasContent("demo class");
        assertThat(run.resolve("debug-libs/a.jar")).hasContent("library a");
        assertThat(run.resolve("debug-libs/lib/b.jar")).hasContent("library b");
    }

    @Test
    void writeErrorIsLoggedAndLeavesClasspathUnset(CapturedOutput output) throws IOException {
        // "a/b.jar" needs a folder where the library "a" is already a file.
        TaskInput<WebharvestTaskInput> task = readTask(Files.readString(Path.of("stubs/task.json"))
                .replace("\"a.jar\"", "\"a\"").replace("lib/b.jar", "a/b.jar"));

        taskExecutor.execute(task);

        assertThat(task.getData().getRuntimeDependencies().getResolvedClasspath()).isNull();
        assertThat(output).contains("Error occurred while resolving classpath for task '" + task.getTaskUuid() + "'")
                .contains("java.nio.file.FileSystemException");
    }

    private TaskInput<WebharvestTaskInput> readTask(String json) throws IOException {
        return objectMapper.readValue(json, new TypeReference<>() { });
    }
}
