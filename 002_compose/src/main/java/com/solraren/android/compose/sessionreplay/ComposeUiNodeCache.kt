package com.solraren.android.compose.sessionreplay

import android.util.LruCache
import kotlin.math.min

/**
 * Byte-budgeted LRU cache of Compose composition converters.
 *
 * Each [ComposeUiNodeToBitmapConverter] owns a full-size frame bitmap, so the cache is bounded
 * in *bytes*: total retained bitmap memory never exceeds [budgetBytes], and least-recently-used
 * converters are evicted first.
 *
 * The budget is derived from [Runtime.getRuntime] max heap: a divisor of it, clamped between
 * [MIN_CACHE_BYTES] and [MAX_CACHE_BYTES]. Low-RAM devices get the 8 MB floor; large-heap
 * devices are capped at 64 MB.
 *
 * Eviction only drops cache references; the bitmap memory is reclaimed by GC once no renderer
 * cycle still holds the converter.
 */
internal class ComposeUiNodeCache {
	private val nodeCache: LruCache<Long, ComposeUiNodeToBitmapConverter> =
		byteSizedCache(budgetBytes(MASKED_HEAP_DIVISOR))

	/**
	 * Drops every cached converter.
	 */
	internal fun evictAll() {
		nodeCache.evictAll()
	}

	internal fun getBitmapConverter(data: CompositionData): ComposeUiNodeToBitmapConverter {
		val compositionHash = data.hashCode
		// A hit on the composition hash is reused only while its recorded state still matches.
		// Otherwise a new converter is drawn and replaces the entry under the same key.
		return nodeCache[compositionHash]
			?.takeIf { !it.isRenderingStale(data) }
			?.apply { isFromCache = true }
			?: ComposeUiNodeToBitmapConverter(data)
				.also { nodeCache.put(compositionHash, it) }
	}

	companion object {
		const val MASKED_HEAP_DIVISOR = 8
		const val MIN_CACHE_BYTES = 8 * 1024 * 1024 // 8 MiB
		const val MAX_CACHE_BYTES = 64 * 1024 * 1024 // 64 MiB

		fun budgetBytes(divisor: Int): Int {
			val maxHeap = Runtime.getRuntime().maxMemory()
			val cap = min(MAX_CACHE_BYTES.toLong(), maxHeap)
			val floor = min(MIN_CACHE_BYTES.toLong(), cap)
			// Example: a 256 MiB heap gives 32 MiB, inside the range. A 48 MiB heap gives 6 MiB,
			// which is raised to 8 MiB. A 1 GiB heap gives 128 MiB, which is capped at 64 MiB.
			// Because floor never exceeds cap, coerceIn cannot throw.
			return (maxHeap / divisor.coerceAtLeast(1)).coerceIn(floor, cap).toInt()
		}

		fun byteSizedCache(maxBytes: Int): LruCache<Long, ComposeUiNodeToBitmapConverter> =
			object : LruCache<Long, ComposeUiNodeToBitmapConverter>(maxBytes) {
				// Sizes are in bytes to match the budget. The minimum of 1 makes every entry count
				// against it.
				override fun sizeOf(key: Long, value: ComposeUiNodeToBitmapConverter) =
					value.getBitmapByteCount().coerceAtLeast(1)
			}
	}
}
