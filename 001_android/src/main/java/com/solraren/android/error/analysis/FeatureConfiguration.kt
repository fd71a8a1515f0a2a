/*
 * Immutable value of three boolean feature flags, compared by value.
 */
package com.solraren.android.error.analysis

data class FeatureConfiguration(
    val apiErrorEnabled: Boolean,
    val crashReportingEnabled: Boolean,
    val logVisualizerEnabled: Boolean
)
