/*
 * Stores app settings, a cookie string, a cached payload with its cache time and a last-check time
 * in one Preferences DataStore named "settings". Theme and auto-check are exposed as Flows that
 * emit again whenever the stored data changes, while the other reads take a single snapshot with
 * first(). Each setter runs in its own edit transaction, so the payload and its time are written
 * together and removed together.
 */
package com.jaltarel.store.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** The app's one Preferences DataStore. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

class Prefs(private val context: Context) {

    // These strings are the stored key names, so renaming one leaves any value saved under the old
    // name unread.
    private object Keys {
        val THEME = stringPreferencesKey("theme_mode")
        val AUTO_CHECK = booleanPreferencesKey("auto_check_updates")
        val VOTER_COOKIE = stringPreferencesKey("voter_cookie")
        val CACHED_PAYLOAD = stringPreferencesKey("cached_store_payload")
        val CACHED_AT = longPreferencesKey("cached_store_at")
        val LAST_CHECK = longPreferencesKey("last_update_check")
    }

    // Unknown stored names fall back to SYSTEM
    val themeMode: Flow<ThemeMode> = context.dataStore.data.map { prefs ->
        runCatching { ThemeMode.valueOf(prefs[Keys.THEME] ?: ThemeMode.SYSTEM.name) }
            .getOrDefault(ThemeMode.SYSTEM)
    }

    // Reads true when the key was never written, so checks stay on until the user turns them off.
    val autoCheckUpdates: Flow<Boolean> = context.dataStore.data.map { prefs ->
        prefs[Keys.AUTO_CHECK] ?: true
    }

    suspend fun setThemeMode(mode: ThemeMode) {
        context.dataStore.edit { it[Keys.THEME] = mode.name }
    }

    suspend fun setAutoCheckUpdates(enabled: Boolean) {
        context.dataStore.edit { it[Keys.AUTO_CHECK] = enabled }
    }

    // Null until setVoterCookie has stored a value.
    suspend fun voterCookie(): String? =
        context.dataStore.data.first()[Keys.VOTER_COOKIE]

    suspend fun setVoterCookie(cookie: String) {
        context.dataStore.edit { it[Keys.VOTER_COOKIE] = cookie }
    }

    // Stores the payload together with the time it was cached
    suspend fun cachePayload(jsonText: String) {
        context.dataStore.edit {
            it[Keys.CACHED_PAYLOAD] = jsonText
            it[Keys.CACHED_AT] = System.currentTimeMillis()
        }
    }

    // Null when no payload is stored; a payload with no stored time is paired with 0L.
    suspend fun cachedPayload(): Pair<String, Long>? {
        val p = context.dataStore.data.first()
        val text = p[Keys.CACHED_PAYLOAD] ?: return null
        return text to (p[Keys.CACHED_AT] ?: 0L)
    }

    suspend fun setLastUpdateCheck(ts: Long) {
        context.dataStore.edit { it[Keys.LAST_CHECK] = ts }
    }

    // 0L means no check has been recorded.
    suspend fun lastUpdateCheck(): Long =
        context.dataStore.data.first()[Keys.LAST_CHECK] ?: 0L

    // After this, cachedPayload returns null; other keys are untouched.
    suspend fun clearCache() {
        context.dataStore.edit {
            it.remove(Keys.CACHED_PAYLOAD)
            it.remove(Keys.CACHED_AT)
        }
    }
}
