/*
 * Loads a class by name once at construction and offers reflective helpers for it, such as
 * instance checks, field lookup and typed field reads.
 */
package com.solraren.android.compose.utils

import com.solraren.android.core.features.logging.Logger
import java.lang.reflect.Field

internal open class ReflectionBaseGetter(private val className: String) {

    companion object {
        private val logger = Logger("ReflectionBaseGetter")
    }
    /**
     * Null when loading fails; isInstance then returns false and getField returns null.
     */
    val clazz: Class<*>? =
        runCatching { Class.forName(className) }
            .onFailure {
                logger.e(throwable = it, message = "Class not loaded.")
            }
            .getOrNull()

    fun isInstance(any: Any) = clazz?.isInstance(any) == true

    fun getField(name: String) =
        runCatching {
            // Only fields declared on clazz itself are found; inherited ones fail, are logged and
            // give null.
            val declaredField = clazz?.getDeclaredField(name) ?: return@runCatching null
            if (!declaredField.isAccessible) {
                declaredField.isAccessible = true
            }
            declaredField
        }.onFailure {
            logger.e(message = "Field not found: $name.", throwable = it)
        }.getOrNull()

    inline fun <reified R> Field?.getValue(any: Any) =
        runCatching {
            // A value of the wrong type becomes null through the safe cast, and read failures are
            // swallowed without logging.
            this?.get(any) as? R
        }.getOrNull()
}
