/*
 * Holds the store's display names, origin, logo and totals as a kotlinx-serializable value.
 */
package com.jaltarel.store.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when any field is absent.
 */
@Serializable
data class StoreMeta(
    val name: String = "سوق نوفا",
    val nameEn: String = "NOVA MARKET",
    val origin: String = "",
    val logo: String = "",
    val totalApps: Int = 0,
    val totalDownloads: Int = 0
)
