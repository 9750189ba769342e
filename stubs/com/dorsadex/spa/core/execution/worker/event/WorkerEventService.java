// Stand-in for reporting to the platform's server: each worker event is printed as one JSON line.
// It writes to standard output, never through a logger, so its output does not reach the appender again.
package com.dorsadex.spa.core.execution.worker.event;

import com.dorsadex.spa.core.execution.api.event.WorkerEvent;
import com.dorsadex.spa.core.execution.api.task.TaskInput;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.stereotype.Component;

@Component
public class WorkerEventService {

    private final ObjectMapper objectMapper =
            new ObjectMapper().setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    public void sendEvent(TaskInput<?> taskInput, WorkerEvent<?> workerEvent) {
        System.out.println(objectMapper.createObjectNode().put("taskUuid", taskInput.getTaskUuid())
                .set("event", objectMapper.valueToTree(workerEvent)));
    }
}
