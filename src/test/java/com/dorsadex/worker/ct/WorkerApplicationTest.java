/*
 * Boots the whole worker with its working folder under target/test-work. The tests check three
 * things through the executor and run: a task's studio project is written under studio-debug; a
 * failed write is logged and rethrown; and log events become worker events only while a task is
 * running. Worker events are found in the captured standard output as the JSON lines that begin
 * with a taskUuid field.
 */
package com.dorsadex.worker.ct;

import com.freedomoss.crowdcontrol.webharvest.executor.WebharvestTaskInput;
import com.dorsadex.spa.core.execution.api.task.TaskInput;
import com.dorsadex.worker.ct.executors.WebharvestTaskExecutor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

@SpringBootTest(properties = "webharvest.working.dir=target/test-work")
@ExtendWith(OutputCaptureExtension.class)
class WorkerApplicationTest {

    /**
     * This path must stay the webharvest.working.dir property plus studio-debug; changing either
     * alone breaks the lookups below.
     */
    private static final Path STUDIO_ROOT = Path.of("target/test-work/studio-debug");

    @Autowired
    private WebharvestTaskExecutor taskExecutor;
    @Autowired
    private ObjectMapper objectMapper;
    @Autowired
    private WorkerApplication workerApplication;

    @Test
    void writesStudioProjectAndSetsResolvedClasspath() throws IOException {
        TaskInput<WebharvestTaskInput> task = readTask(Files.readString(Path.of("stubs/task.json")));

        taskExecutor.execute(task);

        // Files.list gives no set order, so this picks an arbitrary run folder if more than one is
        // present. The path is made absolute because the resolved classpath is compared against
        // absolute paths.
        Path run = Files.list(STUDIO_ROOT).findFirst().orElseThrow().toAbsolutePath();
        // On a Set, containsExactly also checks iteration order: the classes folder comes first,
        // then the libraries in the task's order.
        assertThat(task.getData().getRuntimeDependencies().getResolvedClasspath()).containsExactly(
                run.resolve("debug-classes").toString(),
                run.resolve("debug-libs/a.jar").toString(),
                run.resolve("debug-libs/lib/b.jar").toString());
        // The class file's content shows that the zipped classes were unpacked into debug-classes,
        // and lib/b.jar shows that nested library folders are created.
        assertThat(run.resolve("debug-classes/com/example/Hello.class")).hasContent("demo class");
        assertThat(run.resolve("debug-libs/a.jar")).hasContent("library a");
        assertThat(run.resolve("debug-libs/lib/b.jar")).hasContent("library b");
    }

    @Test
    void writeErrorIsLoggedAndFailsTheTask(CapturedOutput output) throws IOException {
        // "a/b.jar" needs a folder where the library "a" is already a file.
        TaskInput<WebharvestTaskInput> task = readTask(Files.readString(Path.of("stubs/task.json"))
                .replace("\"a.jar\"", "\"a\"").replace("lib/b.jar", "a/b.jar"));

        // The FileSystemException from the failed write is expected to reach the caller wrapped as
        // UncheckedIOException.
        assertThatThrownBy(() -> taskExecutor.execute(task)).isInstanceOf(UncheckedIOException.class);

        // A failed resolution leaves the task's classpath unset instead of partly filled.
        assertThat(task.getData().getRuntimeDependencies().getResolvedClasspath()).isNull();
        // The first worker event in the output is expected to be the error report for this task.
        JsonNode eventLog = workerEvents(output).get(0).at("/event/payload");
        assertThat(eventLog.get("description").asText())
                .isEqualTo("Error occurred while resolving classpath for task '" + task.getTaskUuid() + "'");
        assertThat(eventLog.get("levelType").asText()).isEqualTo("ERROR");
        // The full description is expected to begin with the exception's class name.
        assertThat(eventLog.get("fullDescription").asText()).startsWith("java.nio.file.FileSystemException");
    }

    @Test
    void sendsEachTaskLogEventAsWorkerEvent(CapturedOutput output) throws IOException {
        // Going through run instead of the executor also covers attaching the appender before the
        // task executes.
        workerApplication.run("stubs/task.json");

        List<JsonNode> workerEvents = workerEvents(output);
        // Exactly one event is expected: the INFO message about the resolved classpath.
        assertThat(workerEvents).hasSize(1);
        JsonNode workerEvent = workerEvents.get(0);
        assertThat(workerEvent.get("taskUuid").asText()).isEqualTo("3f1c2a9e-5b7d-4e21-9a0c-6d8e4f2b1a73");
        assertThat(workerEvent.at("/event/metadata/workerId").asText()).isEqualTo("worker-1");
        assertThat(workerEvent.at("/event/timestamp").asLong()).isPositive();
        JsonNode eventLog = workerEvent.at("/event/payload");
        assertThat(eventLog.get("stepId").asLong()).isEqualTo(41);
        assertThat(eventLog.get("taskId").asLong()).isEqualTo(7001);
        assertThat(eventLog.get("name").asText()).isEqualTo("Bot config execution log message");
        assertThat(eventLog.get("description").asText()).startsWith("Resolved classpath '[");
        // isNull is true only for a field present with a JSON null value; a missing field would
        // make get return null and fail here.
        assertThat(eventLog.get("fullDescription").isNull()).isTrue();
        assertThat(eventLog.get("levelType").asText()).isEqualTo("INFO");
    }

    @Test
    void logEventWithoutTaskSendsNoWorkerEvent(CapturedOutput output) throws IOException {
        // With no arguments, run only attaches the appender, so the log call below happens while
        // no task is current.
        workerApplication.run();

        LoggerFactory.getLogger(WorkerApplicationTest.class).info("No task is executing");

        // The message still reaches ordinary console output; it just produces no worker event.
        assertThat(output).contains("No task is executing");
        assertThat(workerEvents(output)).isEmpty();
    }

    private List<JsonNode> workerEvents(CapturedOutput output) throws IOException {
        List<JsonNode> workerEvents = new ArrayList<>();
        for (String line : output.getOut().split("\\n")) {
            // The prefix test works because WorkerEventService adds taskUuid first, and an
            // ObjectNode writes its fields in insertion order.
            if (line.startsWith("{\"taskUuid\"")) {
                workerEvents.add(objectMapper.readTree(line));
            }
        }
        return workerEvents;
    }

    private TaskInput<WebharvestTaskInput> readTask(String json) throws IOException {
        // The empty diamond on the anonymous TypeReference takes its type from the method's return
        // type.
        return objectMapper.readValue(json, new TypeReference<>() { });
    }
}
