// Stand-in for the platform's WorkerEvent: a payload the worker reports, with its time and metadata.
package com.dorsadex.spa.core.execution.api.event;

import java.util.Map;

public class WorkerEvent<T> {

    private final T payload;
    private final long timestamp;
    private final Map<String, String> metadata;

    public WorkerEvent(T payload, long timestamp, Map<String, String> metadata) {
        this.payload = payload;
        this.timestamp = timestamp;
        this.metadata = metadata;
    }
}
