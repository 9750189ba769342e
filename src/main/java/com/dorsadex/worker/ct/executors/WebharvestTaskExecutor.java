/*
 * Runs a task by passing it to each TaskPreProcessor bean in list order, while TaskInputKeeper
 * exposes the task as the current one.
 */
package com.dorsadex.worker.ct.executors;

import com.freedomoss.crowdcontrol.webharvest.executor.WebharvestTaskInput;
import com.dorsadex.spa.core.execution.api.task.TaskInput;
import com.dorsadex.worker.ct.processors.TaskPreProcessor;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WebharvestTaskExecutor {

    private final TaskInputKeeper taskInputKeeper;
    private final List<TaskPreProcessor> taskPreProcessors;

    @Autowired
    public WebharvestTaskExecutor(TaskInputKeeper taskInputKeeper, List<TaskPreProcessor> taskPreProcessors) {
        this.taskInputKeeper = taskInputKeeper;
        this.taskPreProcessors = taskPreProcessors;
    }

    public void execute(TaskInput<WebharvestTaskInput> taskInput) {
        // The task is set before any preprocessor runs, so lookups made during processing find it.
        taskInputKeeper.setCurrentTaskInput(taskInput);
        try {
            taskPreProcessors.forEach(taskPreProcessor -> taskPreProcessor.process(taskInput));
        } finally {
            // The task is cleared even when a preprocessor throws. The exception still reaches the
            // caller, and the remaining preprocessors are skipped.
            taskInputKeeper.setCurrentTaskInput(null);
        }
    }
}
