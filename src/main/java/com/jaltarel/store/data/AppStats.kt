package com.jaltarel.store.data

import kotlinx.serialization.Serializable

/** Download and rating stats for one app. */
@Serializable
data class AppStats(
    val downloads: Int = 0,
    val average: Double = 0.0,
    val ratingCount: Int = 0,
)
