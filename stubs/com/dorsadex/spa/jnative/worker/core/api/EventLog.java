// Stand-in for the platform's EventLog: one event-log entry of a step and task.
package com.dorsadex.spa.jnative.worker.core.api;

public class EventLog {

    private Long stepId;
    private Long taskId;
    private String name;
    private String description;
    private String fullDescription;
    private String levelType;

    public static class EventLogBuilder {

        private final EventLog eventLog = new EventLog();

        public static EventLogBuilder create(Long stepId, Long taskId) {
            EventLogBuilder builder = new EventLogBuilder();
            builder.eventLog.stepId = stepId;
            builder.eventLog.taskId = taskId;
            return builder;
        }

        public EventLogBuilder withName(String name) {
            eventLog.name = name;
            return this;
        }

        public EventLogBuilder withDescription(String description) {
            eventLog.description = description;
            return this;
        }

        public EventLogBuilder withFullDescription(String fullDescription) {
            eventLog.fullDescription = fullDescription;
            return this;
        }

        public EventLogBuilder withLevelType(String levelType) {
            eventLog.levelType = levelType;
            return this;
        }

        public EventLog build() {
            return eventLog;
        }
    }
}
