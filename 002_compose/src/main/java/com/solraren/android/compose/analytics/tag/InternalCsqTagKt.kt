package com.solraren.android.compose.analytics.tag

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * A composition local that provides a mechanism to wrap particular Composables into tags.
 *
 * By default, the value is [InternalCsqTag.ModalBottomSheetLayout].
 */
internal val LocalInternalCsqTag: ProvidableCompositionLocal<InternalCsqTag> = compositionLocalOf {
    // Content outside any InternalCsqTag provider reads this value, so it cannot be told apart
    // from a tagged bottom sheet layout.
    InternalCsqTag.ModalBottomSheetLayout
}

/**
 * A composable hierarchy that allow to propagate a reference to a given [tag] value to its content.
 *
 * @param tag our [InternalCsqTag] that should be shared for its descendants.
 * @param content a composable content.
 */
@Composable
internal inline fun InternalCsqTag(tag: InternalCsqTag, crossinline content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalInternalCsqTag provides tag,
    ) {
        // Descendants of content read the provided tag until a nested InternalCsqTag overrides it.
        content()
    }
}
