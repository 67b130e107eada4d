/*
 * Serializable store product record with key, names, description, url and accent.
 */
package com.jaltarel.store.data

import kotlinx.serialization.Serializable

/**
 * Decoding requires only key and name; other fields fall back to defaults.
 */
@Serializable
data class StoreProduct(
    val key: String,
    val name: String,
    val nameEn: String = "",
    val desc: String = "",
    val url: String = "",
    val accent: String = "gold"
)
