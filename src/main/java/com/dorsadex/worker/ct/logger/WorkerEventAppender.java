/*
 * Logback appender, built as a Spring bean, that forwards each log event to the worker event
 * service as a worker event for the task input that TaskInputKeeper currently holds. Spring calls
 * start after construction, because AppenderBase ignores events until the appender is started.
 * When there is no task input, or its data is missing, the event is not sent and a warning is
 * added to the Logback status instead.
 */
package com.dorsadex.worker.ct.logger;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import com.freedomoss.crowdcontrol.webharvest.executor.WebharvestTaskInput;
import com.dorsadex.spa.core.execution.api.event.WorkerEvent;
import com.dorsadex.spa.core.execution.api.task.TaskInput;
import com.dorsadex.spa.core.execution.worker.event.WorkerEventService;
import com.dorsadex.spa.jnative.worker.core.api.EventLog;
import com.dorsadex.worker.ct.executors.TaskInputKeeper;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "workerEventAppender")
public class WorkerEventAppender extends AppenderBase<ILoggingEvent> {

    private final WorkerEventService workerEventService;
    private final TaskInputKeeper taskInputKeeper;
    private final LoggingEventToWorkerEventConverter loggingEventToWorkerEventConverter;

    @Autowired
    public WorkerEventAppender(WorkerEventService workerEventService, TaskInputKeeper taskInputKeeper,
                               LoggingEventToWorkerEventConverter loggingEventToWorkerEventConverter) {
        super();
        // Name under which this appender shows in Logback status output.
        this.setName("WorkerEvent");
        this.workerEventService = workerEventService;
        this.taskInputKeeper = taskInputKeeper;
        this.loggingEventToWorkerEventConverter = loggingEventToWorkerEventConverter;
    }

    @Override
    @PostConstruct
    public void start() {
        super.start();
    }

    @Override
    protected void append(ILoggingEvent loggingEvent) {
        TaskInput<WebharvestTaskInput> taskInput = taskInputKeeper.getCurrentTaskInput();

        // The converter reads ids from the data without null checks, so both the task input and
        // its data must be present.
        if (taskInput != null && taskInput.getData() != null) {
            WorkerEvent<EventLog> workerEvent =
                    loggingEventToWorkerEventConverter.convertToWorkerEvent(taskInput, loggingEvent);
            workerEventService.sendEvent(taskInput, workerEvent);
        } else {
            String messagePattern = "Unable to send a worker event for logging event [%s:%s]: "
                    + "no task input is available";
            String message = String.format(
                    messagePattern, loggingEvent.getLevel(), loggingEvent.getFormattedMessage()
            );
            // addWarn records to the Logback status manager rather than logging, so the warning
            // does not loop back into this appender.
            addWarn(message);
        }
    }
}
