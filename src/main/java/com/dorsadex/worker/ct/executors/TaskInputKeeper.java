/*
 * Holds the task that is running now, so that code outside the executor can look it up. The value
 * is null whenever no task is running.
 */
package com.dorsadex.worker.ct.executors;

import com.freedomoss.crowdcontrol.webharvest.executor.WebharvestTaskInput;
import com.dorsadex.spa.core.execution.api.task.TaskInput;

import org.springframework.stereotype.Component;

@Component
public class TaskInputKeeper {

    /**
     * Being volatile, a value set on the executing thread is seen by any other thread that reads
     * it.
     */
    private volatile TaskInput<WebharvestTaskInput> currentTaskInput;

    public TaskInput<WebharvestTaskInput> getCurrentTaskInput() {
        return currentTaskInput;
    }

    /**
     * Package-private, so only classes in the executors package can change the current task.
     */
    void setCurrentTaskInput(TaskInput<WebharvestTaskInput> currentTaskInput) {
        this.currentTaskInput = currentTaskInput;
    }
}
