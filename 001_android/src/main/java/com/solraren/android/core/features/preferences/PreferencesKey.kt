package com.solraren.android.core.features.preferences

/**
 * The values that the modules keep in the SDK's preferences.
 */
enum class PreferencesKey {
    SURVEYS_SHOWN,
    SURVEYS_FINISHED,
}
