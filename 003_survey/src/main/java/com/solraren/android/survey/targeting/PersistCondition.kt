/*
 * Maps a persist-condition string to a case, matching case-sensitively, so "Always" or any unknown
 * text becomes UNDEFINED.
 */
package com.solraren.android.survey.targeting

internal enum class PersistCondition {
    ALWAYS,
    RESPONSE,
    ONCE,
    UNDEFINED;

    companion object {
        fun fromString(value: String): PersistCondition {
            return when (value) {
                "always" -> ALWAYS
                "response" -> RESPONSE
                "once" -> ONCE
                else -> UNDEFINED
            }
        }
    }
}
