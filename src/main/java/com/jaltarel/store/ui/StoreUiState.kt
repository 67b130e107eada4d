/*
 * Holds the store screen's state as one immutable value and derives what the screen lists from it
 * on every read, with nothing cached. Apps come from the payload, and the other getters narrow
 * them or read the installed map.
 */
package com.jaltarel.store.ui

import com.jaltarel.store.data.ArabicSearch
import com.jaltarel.store.data.DownloadProgress
import com.jaltarel.store.data.InstallState
import com.jaltarel.store.data.InstalledInfo
import com.jaltarel.store.data.RatingResponse
import com.jaltarel.store.data.StoreApp
import com.jaltarel.store.data.StorePayload
import com.jaltarel.store.data.ThemeMode

/** Immutable UI state. Derived collections are computed by the properties below. */
data class StoreUiState(
    val loading: Boolean = true,
    val payload: StorePayload? = null,
    val fromCache: Boolean = false,
    val cachedAt: Long = 0L,
    val error: String? = null,
    val query: String = "",
    val category: String = "all",
    val tab: StoreTab = StoreTab.STORE,
    val selectedSlug: String? = null,
    val installed: Map<String, InstalledInfo> = emptyMap(),
    val downloads: Map<String, DownloadProgress> = emptyMap(),
    val rating: RatingResponse? = null,
    val ratingSubmitting: Boolean = false,
    val notice: String? = null,
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val autoCheckUpdates: Boolean = true,
) {
    /**
     * A null payload, as while loading, yields an empty list, so each derived getter below returns
     * empty or null.
     */
    val apps: List<StoreApp> get() = payload?.apps ?: emptyList()

    val visibleApps: List<StoreApp>
        get() {
            // "all" means no category filter; any other value must equal an app's category
            // exactly.
            val byCategory = if (category == "all") apps else apps.filter { it.category == category }
            // Search runs after the category filter, so it only looks within the chosen category.
            return ArabicSearch.filter(byCategory, query)
        }

    /**
     * Only UPDATE_AVAILABLE entries in the installed map count; the payload is not consulted.
     */
    val updates: List<InstalledInfo>
        get() = installed.values.filter { it.state == InstallState.UPDATE_AVAILABLE }

    /**
     * Null when selectedSlug is null or matches no loaded app; with duplicate slugs the first
     * wins.
     */
    val selectedApp: StoreApp?
        get() = apps.firstOrNull { it.slug == selectedSlug }

    /** The featured app for the hero card (the "jaltarel-islamic" app, else the first). */
    val featured: StoreApp?
        get() = apps.firstOrNull { it.slug == "jaltarel-islamic" } ?: apps.firstOrNull()
}
