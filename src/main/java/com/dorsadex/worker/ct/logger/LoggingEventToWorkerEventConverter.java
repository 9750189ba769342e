/*
 * Turns one Logback logging event into an EventLog worker event for the task being run, taking the
 * step and task ids from the task input's data and the message, level, stack trace and time from
 * the event. The caller must pass a task input whose data is set, because the id lookups
 * dereference it without checks.
 */
package com.dorsadex.worker.ct.logger;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.ThrowableProxyUtil;

import com.freedomoss.crowdcontrol.webharvest.executor.WebharvestTaskInput;
import com.dorsadex.spa.core.execution.api.event.WorkerEvent;
import com.dorsadex.spa.core.execution.api.task.TaskInput;
import com.dorsadex.spa.jnative.worker.core.api.EventLog;

import javax.annotation.Nonnull;

import org.springframework.stereotype.Component;

@Component
public class LoggingEventToWorkerEventConverter {

    WorkerEvent<EventLog> convertToWorkerEvent(@Nonnull TaskInput<WebharvestTaskInput> taskInput, @Nonnull ILoggingEvent loggingEvent) {
        // Stays null for events logged without an exception.
        String fullDescription = null;

        if (loggingEvent.getThrowableProxy() != null) {
            fullDescription = ThrowableProxyUtil.asString(loggingEvent.getThrowableProxy());
        }

        WebharvestTaskInput webharvestTaskInput = taskInput.getData();

        Long stepId = webharvestTaskInput.getRun().getRunId();
        Long taskId = webharvestTaskInput.getWebHarvestTaskItem().getSubmission().getAwsHitId();

        EventLog eventLog = EventLog.EventLogBuilder.create(stepId, taskId)
                .withName("Bot config execution log message")
                .withDescription(loggingEvent.getFormattedMessage())
                .withFullDescription(fullDescription)
                .withLevelType(loggingEvent.getLevel().toString())
                .build();

        // The worker event keeps the time of the log call itself, not the time of conversion.
        return new WorkerEvent<>(eventLog, loggingEvent.getTimeStamp(), taskInput.getMetadata());
    }
}
