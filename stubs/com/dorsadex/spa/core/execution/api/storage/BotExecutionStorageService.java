// Stand-in for the platform's storage: the webharvest working folder is the one set in webharvest.working.dir.
package com.dorsadex.spa.core.execution.api.storage;

import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class BotExecutionStorageService {

    @Value("${webharvest.working.dir}")
    private Path webHarvestWorkingDir;

    public Path getWebHarvestWorkingDir() {
        return webHarvestWorkingDir;
    }
}
