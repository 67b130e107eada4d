/*
 * Holds one store listing as a serializable record; only slug and name are required, so input that
 * omits any other field still decodes using the defaults below.
 */
package com.jaltarel.store.data

import kotlinx.serialization.Serializable

/**
 * versionCode alone defaults to null, so a missing code is distinct from zero, while stats
 * defaults to a new AppStats(), which must itself be serializable.
 */
@Serializable
data class StoreApp(
    val slug: String,
    val name: String,
    val nameEn: String = "",
    val product: String = "",
    val productEn: String = "",
    val developer: String = "Example Developer",
    val accent: String = "gold",
    val category: String = "",
    val categoryLabel: String = "",
    val icon: String = "",
    val shots: List<String> = emptyList(),
    val tagline: String = "",
    val description: String = "",
    val audience: String = "",
    val features: List<String> = emptyList(),
    val whatsNew: String = "",
    val version: String = "",
    val versionCode: Int? = null,
    val sizeBytes: Long = 0,
    val sizeLabel: String = "",
    val updatedLabel: String = "",
    val packageId: String = "",
    val apkFile: String = "",
    val downloadUrl: String = "",
    val webUrl: String = "",
    val webLabel: String = "",
    val pageUrl: String = "",
    val stats: AppStats = AppStats(),
)
