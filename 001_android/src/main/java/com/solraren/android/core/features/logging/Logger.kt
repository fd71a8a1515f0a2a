package com.solraren.android.core.features.logging

/**
 * The modules' logger, over the core's logger and its on/off switch. The text is logged as
 * given, never read as a format pattern, so a '%' in a URL or a page payload is safe.
 */
class Logger(tag: String) {

    private val logger = com.solraren.android.internal.logging.Logger(tag)

    fun d(message: String) = logger.d(AS_GIVEN, message)

    fun i(message: String) = logger.i(AS_GIVEN, message)

    fun w(message: String) = logger.w(AS_GIVEN, message)

    fun e(message: String) = logger.e(AS_GIVEN, message)

    private companion object {
        const val AS_GIVEN = "%s"
    }
}
