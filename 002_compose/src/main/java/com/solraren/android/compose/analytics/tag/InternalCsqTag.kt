package com.solraren.android.compose.analytics.tag

/**
 * Tags used to recognize particular elements in the Compose hierarchy.
 */
internal enum class InternalCsqTag {
    /**
     * This is the only tag, and it is also LocalInternalCsqTag's default.
     */
    ModalBottomSheetLayout,
}
