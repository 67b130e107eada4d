package com.jaltarel.store.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class StoreRepository(
    private val context: Context,
    private val api: StoreApi = StoreApi(),
    val prefs: Prefs = Prefs(context),
) {
    /**
     * The layered load strategy. Emits AT MOST two values:
     *
     *  1. [StoreResult.Cached] immediately, if the cache is readable — instant first paint.
     *  2. Then a [StoreResult.Fresh] (cache refreshed) or, if the network fails, a
     *     [StoreResult.Cached] carrying the error or a [StoreResult.Failure] when there is no cache.
     */
    fun loadStore(): Flow<StoreResult> = flow {
        // Any read or decode error counts as no cache, so a corrupt cache never blocks the network
        // attempt.
        val cached =
            runCatching { prefs.cachedPayload() }
                .getOrNull()
                ?.let { (json, at) -> runCatching { api.json.decodeFromString<StorePayload>(json) }.getOrNull()?.let { it to at } }

        if (cached != null) {
            // Emitted before the network call, so no refresh has failed yet and cause stays empty.
            emit(StoreResult.Cached(payload = cached.first, cachedAt = cached.second, cause = ""))
        }

        try {
            val fresh = api.fetchStore()
            // The cache is written before Fresh is emitted, so a failed write also lands in the
            // catch and falls back to the old cache or Failure.
            prefs.cachePayload(api.json.encodeToString(StorePayload.serializer(), fresh))
            emit(StoreResult.Fresh(payload = fresh))
        } catch (error: Exception) {
            if (cached != null) {
                emit(
                    StoreResult.Cached(
                        payload = cached.first,
                        cachedAt = cached.second,
                        cause = error.message.orEmpty(),
                    ),
                )
            } else {
                // The literal is used only when the exception carries no message.
                emit(StoreResult.Failure(error.message ?: "تعذر الاتصال بالمتجر"))
            }
        }
    }.flowOn(Dispatchers.IO)

    /** Fetches the rating for [slug], sending the stored voter cookie. */
    suspend fun rating(slug: String): RatingResponse = api.fetchRating(slug, prefs.voterCookie())

    /**
     * Casts a vote, carrying the anonymous identity. If the server hands back a cookie,
     * it is stored so the next vote is made as the same voter.
     */
    suspend fun rate(slug: String, stars: Int): RatingResponse {
        val (rating, setCookie) = api.postRating(slug, stars, prefs.voterCookie())
        // A null cookie keeps the one already stored.
        setCookie?.let { prefs.setVoterCookie(it) }
        return rating
    }

    /** Installed-state for the loaded catalogue. */
    fun installedStates(apps: List<StoreApp>): List<InstalledInfo> = InstalledApps.statesFor(context, apps)

    /** Only the apps that are installed AND have an update. */
    fun updates(apps: List<StoreApp>): List<InstalledInfo> = InstalledApps.updatesAvailable(context, apps)
}
