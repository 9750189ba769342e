/*
 * A step the executor applies to every task in turn; throwing stops that task.
 */
package com.dorsadex.worker.ct.processors;

import com.freedomoss.crowdcontrol.webharvest.executor.WebharvestTaskInput;
import com.dorsadex.spa.core.execution.api.task.TaskInput;

public interface TaskPreProcessor {

    void process(TaskInput<WebharvestTaskInput> task);
}
