/*
 * Combines the project endpoint and id with optional API error settings and non-null feature
 * settings.
 */
package com.solraren.android.error.analysis

internal data class ErrorAnalysisConfiguration(
    val projectEndpoint: String?,
    val csProjectId: Int?,
    val apiErrorConfiguration: ApiErrorConfiguration?,
    val featureConfiguration: FeatureConfiguration,
)
