package com.solraren.android.core

import com.solraren.android.core.features.config.model.JsonConfig
import com.solraren.android.core.features.preferences.PreferencesStore
import com.solraren.android.internal.dagger.SingletonProvider
import com.solraren.android.internal.dagger.session.SessionComponent
import com.solraren.android.internal.features.config.models.JsonConfigSetup
import kotlinx.serialization.json.Json

/**
 * The running core as the SDK's modules see it: its preferences and its project configuration.
 */
class CoreModule private constructor(private val sessionComponent: SessionComponent) {

    val preferencesStore = PreferencesStore(SingletonProvider.getAppComponent().prefsHelper)

    val configuration = Configuration()

    inner class Configuration {
        /**
         * The session's project configuration, read afresh each time; null when it does not
         * decode.
         */
        val projectConfig: JsonConfig.ProjectConfiguration?
            get() {
                val document = sessionComponent.session.runConfiguration.toJson().toString()
                return try {
                    json.decodeFromString(JsonConfig.ProjectConfiguration.serializer(), document)
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
    }

    companion object {
        private val json = Json(builderAction = JsonConfigSetup)

        /**
         * Null until the SDK has started.
         */
        @JvmStatic
        fun getInstance(): CoreModule? = SingletonProvider.getSessionComponent()?.let { CoreModule(it) }
    }
}
