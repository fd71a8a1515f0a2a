package com.solraren.android.core.features.config

import com.solraren.android.core.CoreModule

/**
 * Whether the project configuration turns the feature on; false without a running core.
 */
fun CoreModule?.isFeatureFlagEnabled(featureFlagName: String): Boolean =
    this?.configuration?.projectConfig?.featureFlags?.get(featureFlagName) ?: false
