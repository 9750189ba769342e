// Stand-in for the platform's WebharvestTaskInput: the data of a webharvest task.
package com.freedomoss.crowdcontrol.webharvest.executor;

import com.freedomoss.crowdcontrol.webharvest.classpath.RuntimeDependencies;

public class WebharvestTaskInput {

    private RuntimeDependencies runtimeDependencies;
    private Run run;
    private WebHarvestTaskItem webHarvestTaskItem;

    public RuntimeDependencies getRuntimeDependencies() {
        return runtimeDependencies;
    }

    public Run getRun() {
        return run;
    }

    public WebHarvestTaskItem getWebHarvestTaskItem() {
        return webHarvestTaskItem;
    }

    public static class Run {

        private Long runId;

        public Long getRunId() {
            return runId;
        }
    }

    public static class WebHarvestTaskItem {

        private Submission submission;

        public Submission getSubmission() {
            return submission;
        }
    }

    public static class Submission {

        private Long awsHitId;

        public Long getAwsHitId() {
            return awsHitId;
        }
    }
}
