package com.jaltarel.store.data

import kotlinx.serialization.Serializable

/** Ответ с оценками: средняя оценка, число голосов и голос пользователя. */
@Serializable
data class RatingResponse(
    val average: Double = 0.0,
    val count: Int = 0,
    val myVote: Int = 0,
)
