/*
 * Serializable container for one store response, holding its metadata, categories, products, apps
 * and generatedAt text.
 */
package com.jaltarel.store.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills in absent keys and StorePayload() builds an
 * empty payload.
 */
@Serializable
data class StorePayload(
    val apiVersion: Int = 1,
    val store: StoreMeta = StoreMeta(),
    val categories: List<StoreCategory> = emptyList(),
    val products: List<StoreProduct> = emptyList(),
    val apps: List<StoreApp> = emptyList(),
    val generatedAt: String = ""
)
