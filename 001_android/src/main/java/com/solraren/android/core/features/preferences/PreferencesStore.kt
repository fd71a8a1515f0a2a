package com.solraren.android.core.features.preferences

import com.solraren.android.internal.preferences.PrefsHelper

/**
 * The modules' access to the SDK's one preferences file, the one the core's PrefsHelper keeps.
 */
class PreferencesStore(private val prefsHelper: PrefsHelper) {

    fun putStringSet(key: PreferencesKey, value: Set<String>) = prefsHelper.putStringSet(key.name, value)

    fun getStringSet(key: PreferencesKey, default: Set<String>?): Set<String>? =
        prefsHelper.getStringSet(key.name, default)
}
