/*
 * Groups optional settings for API error capture: an encryption public key and its id, the allowed
 * URLs and custom headers, and which request and response parts to collect.
 */
package com.solraren.android.error.analysis

internal data class ApiErrorConfiguration(
    val encryptionPublicKey: String?,
    val encryptionPublicKeyId: Long?,
    val validUrls: List<String>?,
    val validCustomHeaders: List<String>?,
    val collectRequestBody: Boolean?,
    val collectResponseBody: Boolean?,
    val collectStandardHeaders: Boolean?,
    val collectQueryParams: Boolean?
)
