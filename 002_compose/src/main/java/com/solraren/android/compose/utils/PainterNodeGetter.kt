/*
 * Reads a draw node's intrinsic size by reflectively taking a Painter from a field named painter.
 * Field lookups walk the superclass chain and are memoized per class and field name in a
 * concurrent map, misses included, so later calls skip the search. Reflection failures give null
 * instead of throwing.
 */
package com.solraren.android.compose.utils

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.node.DrawModifierNode
import java.lang.reflect.Field
import java.util.concurrent.ConcurrentHashMap

internal object PainterNodeGetter {

    /**
     * Null entries are cached as well, so a class without the field is searched only once.
     */
    private val fieldCache = ConcurrentHashMap<FieldKey, FieldCacheEntry<Field>>()

    data class FieldKey(val clazz: Class<*>, val name: String)
    class FieldCacheEntry<T>(val field: Field?)

    private fun getPainter(node: DrawModifierNode): Painter? {
        // Looks at the 'painter' field first, then one level down through the 'element' field
        return getPainter(node, true)
    }

    private fun getPainter(holder: Any, checkWrappedElement: Boolean): Painter? {
        val painter = findField(holder::class.java, "painter")?.let { field ->
            try {
                field.get(holder)
            } catch (_: Exception) {
                // This return exits getPainter entirely, so a failed read of painter also skips
                // the element fallback.
                return null
            }
        }

        return try {
            (painter as? Painter)
                ?: if (checkWrappedElement) {
                    findField(holder::class.java, "element")?.get(holder)?.let {
                        // Passing false stops the descent after one wrapped level.
                        getPainter(it, false)
                    }
                } else {
                    null
                }
        } catch (_: Exception) {
            null
        }
    }

    private fun findField(clazz: Class<*>, fieldName: String): Field? {
        val key = FieldKey(clazz, fieldName)
        fieldCache[key]?.let { return it.field }

        var currentClass: Class<*>? = clazz
        // The walk stops before Object, so fields declared there are never matched.
        while (currentClass != null && currentClass != Any::class.java) {
            try {
                val field = currentClass.getDeclaredField(fieldName)
                field.isAccessible = true
                fieldCache[key] = FieldCacheEntry(field)
                return field
            } catch (_: NoSuchFieldException) {
                currentClass = currentClass.superclass
            }
        }

        fieldCache[key] = FieldCacheEntry(null)
        return null
    }

    fun getIntrinsicSize(node: DrawModifierNode): Size? =
        getPainter(node)?.intrinsicSize
}
