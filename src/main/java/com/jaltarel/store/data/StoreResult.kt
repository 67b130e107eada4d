/*
 * Describes the outcomes that loadStore emits: fresh network data, cached data, or a failure
 * message.
 */
package com.jaltarel.store.data

sealed interface StoreResult {
    data class Fresh(val payload: StorePayload) : StoreResult

    /**
     * An empty cause marks the early cache emit; otherwise it holds the network error.
     */
    data class Cached(val payload: StorePayload, val cachedAt: Long, val cause: String) : StoreResult

    data class Failure(val message: String) : StoreResult
}
