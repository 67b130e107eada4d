/*
 * Enumerates four store tabs: store, categories, updates and settings.
 */
package com.jaltarel.store.ui

enum class StoreTab {
    STORE,
    CATEGORIES,
    UPDATES,
    SETTINGS,
}
