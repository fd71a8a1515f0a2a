package com.solraren.android.internal.validator;

import android.support.annotation.NonNull;

import com.solraren.android.internal.config.GodModeConfiguration;

public class GodModeConfigValidator {

    /**
     * A god mode configuration counts only when it is on and lists the project.
     */
    public boolean isGodModeValidFor(@NonNull String projectId, @NonNull GodModeConfiguration configuration) {
        return configuration.isGodModeEnabled() && configuration.getProjectIds().contains(projectId);
    }
}
