package com.solraren.android.internal.features.config.models

import kotlinx.serialization.json.JsonBuilder

internal object JsonConfigSetup : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.apply {
            // Unknown keys in the input are skipped instead of failing decoding.
            ignoreUnknownKeys = true

            // Force encode default values so we have all the fields of the class
            encodeDefaults = true
        }
    }
}
