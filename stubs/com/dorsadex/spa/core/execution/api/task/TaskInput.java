// Stand-in for the platform's TaskInput: a task handed to the worker.
package com.dorsadex.spa.core.execution.api.task;

import java.util.Map;

public class TaskInput<T> {

    private String taskUuid;
    private T data;
    private Map<String, String> metadata;

    public String getTaskUuid() {
        return taskUuid;
    }

    public T getData() {
        return data;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }
}
