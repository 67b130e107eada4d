package com.jaltarel.store.data

import kotlinx.serialization.Serializable

/** A catalogue category: [key] is what [StoreApp.category] holds, [label] what the UI shows. */
@Serializable
data class StoreCategory(
    val key: String,
    val label: String,
)
