/*
 * Before a web harvest task runs, checks whether its runtime dependencies include project
 * dependencies. If they do, it unpacks them under a configured debug folder inside the storage
 * service's web harvest working folder. The resulting classpath is then stored back on the same
 * runtime dependencies object. Tasks without project dependencies pass through unchanged. I/O
 * failures are logged with the task UUID and rethrown unchecked.
 */
package com.dorsadex.worker.ct.webharvest;

import com.freedomoss.crowdcontrol.webharvest.classpath.RuntimeDependencies;
import com.freedomoss.crowdcontrol.webharvest.executor.WebharvestTaskInput;
import com.dorsadex.spa.core.execution.api.storage.BotExecutionStorageService;
import com.dorsadex.spa.core.execution.api.task.TaskInput;
import com.dorsadex.worker.ct.processors.TaskPreProcessor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class StudioResolveClasspathPreProcessor implements TaskPreProcessor {

    private static final Logger logger = LoggerFactory.getLogger(StudioResolveClasspathPreProcessor.class);

    /**
     * Resolved against the working folder, so a relative name becomes a subfolder of it.
     */
    @Value("${studio.debug.folder.name}")
    private String debugRootFolderName;
    private final BotExecutionStorageService storageService;

    @Autowired
    public StudioResolveClasspathPreProcessor(BotExecutionStorageService storageService) {
        this.storageService = storageService;
    }

    @Override
    public void process(TaskInput<WebharvestTaskInput> task) {
        RuntimeDependencies runtimeDependencies = task.getData().getRuntimeDependencies();
        if (runtimeDependencies.hasProjectDependencies()) {
            try {
                Path rootFolder = storageService.getWebHarvestWorkingDir().resolve(debugRootFolderName);
                // A new resolver is built per task, and its constructor empties the debug root
                // each time. Files extracted for an earlier task under the same root are therefore
                // removed.
                ProjectDependenciesResolver resolver = new ProjectDependenciesResolver(rootFolder);
                Set<String> resolvedClasspath = resolver.resolve(runtimeDependencies.getProjectDependencies());
                logger.info("Resolved classpath '{}'", resolvedClasspath);
                // The classpath is set only after every step succeeds, so a failure leaves it
                // unset.
                runtimeDependencies.setResolvedClasspath(resolvedClasspath);
            } catch (IOException e) {
                logger.error("Error occurred while resolving classpath for task '{}'", task.getTaskUuid(), e);
                // process declares no checked exceptions, so the IOException is wrapped to stop
                // the task.
                throw new UncheckedIOException(e);
            }
        }
    }
}
