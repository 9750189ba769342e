/*
 * Starts a Spring Boot worker that runs each task file named on the command line. Spring builds
 * the executor, the JSON mapper and the worker events appender and injects them through the
 * constructor. run first attaches the appender to logback's root logger, so the appender receives
 * log events from loggers that pass events up to the root. Then run reads each file into a
 * TaskInput of WebharvestTaskInput and hands it to the executor, one after another on the calling
 * thread.
 */
package com.dorsadex.worker.ct;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.freedomoss.crowdcontrol.webharvest.executor.WebharvestTaskInput;
import com.dorsadex.spa.core.execution.api.task.TaskInput;
import com.dorsadex.worker.ct.executors.WebharvestTaskExecutor;
import com.dorsadex.worker.ct.logger.WorkerEventAppender;

import java.io.File;
import java.io.IOException;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Scanning all of com.dorsadex, not only this package, is what brings in components from other
 * packages, such as WorkerEventService in com.dorsadex.spa.
 */
@SpringBootApplication(scanBasePackages = "com.dorsadex")
public class WorkerApplication implements CommandLineRunner {

    private final WebharvestTaskExecutor taskExecutor;
    private final ObjectMapper objectMapper;
    private final WorkerEventAppender workerEventAppender;

    @Autowired
    public WorkerApplication(WebharvestTaskExecutor taskExecutor, ObjectMapper objectMapper,
                             WorkerEventAppender workerEventAppender) {
        this.taskExecutor = taskExecutor;
        this.objectMapper = objectMapper;
        this.workerEventAppender = workerEventAppender;
    }

    public static void main(String[] args) {
        SpringApplication.run(WorkerApplication.class, args);
    }

    /**
     * The worker events appender joins the root logger first. Each argument is the path of a task
     * file, a TaskInput in JSON; the tasks are executed in turn.
     */
    @Override
    public void run(String... taskFiles) throws IOException {
        // The cast holds only while logback is the SLF4J binding; with any other binding it throws
        // ClassCastException.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // A logback appender reports its own status through its context, so the context is set
        // before the appender joins a logger.
        workerEventAppender.setContext(loggerContext);
        loggerContext.getLogger(Logger.ROOT_LOGGER_NAME).addAppender(workerEventAppender);
        for (String taskFile : taskFiles) {
            // The TypeReference keeps the generic type, so data is read as WebharvestTaskInput
            // rather than a map. An unreadable file, or a task that throws, stops the loop, and
            // later files are not run.
            taskExecutor.execute(objectMapper.readValue(new File(taskFile),
                    new TypeReference<TaskInput<WebharvestTaskInput>>() { }));
        }
    }
}
