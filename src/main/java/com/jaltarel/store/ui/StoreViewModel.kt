/*
 * Holds the store screen's whole UI state in one StateFlow and drives it from the repository, the
 * preferences and the downloader. Init starts two collectors that copy the theme and auto-check
 * preferences into state, then calls refresh, whose results pass through applyPayload along with
 * install states keyed by slug. UI actions change state through update copies, while ratings,
 * downloads and settings run as coroutines in viewModelScope. Messages for the user go into notice
 * and stay there until consumeNotice clears them.
 */
package com.jaltarel.store.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jaltarel.store.data.Downloader
import com.jaltarel.store.data.InstalledApps
import com.jaltarel.store.data.StoreApp
import com.jaltarel.store.data.StorePayload
import com.jaltarel.store.data.StoreRepository
import com.jaltarel.store.data.StoreResult
import com.jaltarel.store.data.ThemeMode
import com.jaltarel.store.work.UpdateCheckWorker
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StoreViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = StoreRepository(app)
    private val prefs = repo.prefs
    val downloader = Downloader(app)

    /**
     * Every change goes through update, which applies each copy to the latest value, so coroutines
     * running at once don't overwrite each other's fields.
     */
    private val _state = MutableStateFlow(StoreUiState())
    val state: StateFlow<StoreUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            prefs.themeMode.collect { mode -> _state.update { it.copy(themeMode = mode) } }
        }
        viewModelScope.launch {
            prefs.autoCheckUpdates.collect { on -> _state.update { it.copy(autoCheckUpdates = on) } }
        }
        // refresh starts only after both collectors are launched, and all three coroutines run
        // independently in the same scope.
        refresh()
    }

    /** Fetch (or load cached) store data. */
    fun refresh() {
        viewModelScope.launch {
            // The spinner shows only when no payload exists yet; on a reload the old data stays
            // visible with loading false, and any old error is cleared.
            _state.update { it.copy(loading = it.payload == null, error = null) }
            // Each emitted result is handled in order and a new payload replaces the old one,
            // while a Failure keeps whatever payload is already shown.
            repo.loadStore().collect { result ->
                when (result) {
                    is StoreResult.Fresh -> applyPayload(result.payload, fromCache = false, cachedAt = 0L)
                    is StoreResult.Cached -> applyPayload(result.payload, fromCache = true, cachedAt = result.cachedAt)
                    is StoreResult.Failure ->
                        _state.update { it.copy(loading = false, error = result.message) }
                }
            }
        }
    }

    private fun applyPayload(payload: StorePayload, fromCache: Boolean, cachedAt: Long) {
        // Install states keyed by app slug.
        val installedMap = repo.installedStates(payload.apps).associateBy { it.app.slug }
        _state.update {
            it.copy(
                loading = false,
                payload = payload,
                fromCache = fromCache,
                cachedAt = cachedAt,
                error = null,
                installed = installedMap,
            )
        }
    }

    /** Recompute install states. */
    fun recheckInstalled() {
        val apps = _state.value.apps
        // With no apps loaded there is nothing to check, so state is left unchanged.
        if (apps.isEmpty()) return
        val map = repo.installedStates(apps).associateBy { it.app.slug }
        _state.update { it.copy(installed = map) }
    }

    fun setQuery(q: String) = _state.update { it.copy(query = q) }
    fun setCategory(key: String) = _state.update { it.copy(category = key) }
    /**
     * Switching tabs also closes any open app detail.
     */
    fun setTab(tab: StoreTab) = _state.update { it.copy(tab = tab, selectedSlug = null) }

    fun openApp(slug: String) {
        // The old rating is cleared first so the previous app's rating is never shown while the
        // new one loads.
        _state.update { it.copy(selectedSlug = slug, rating = null) }
        loadRating(slug)
    }

    fun closeApp() = _state.update { it.copy(selectedSlug = null, rating = null) }

    /** Sends the user straight to the Updates tab. */
    fun openUpdatesTab() = _state.update { it.copy(selectedSlug = null, tab = StoreTab.UPDATES) }

    private fun loadRating(slug: String) {
        viewModelScope.launch {
            runCatching { repo.rating(slug) }.onSuccess { res ->
                if (_state.value.selectedSlug == slug) _state.update { it.copy(rating = res) }
            }
        }
    }

    fun rate(slug: String, stars: Int) {
        viewModelScope.launch {
            _state.update { it.copy(ratingSubmitting = true) }
            // Both branches reset ratingSubmitting, so the flag can't stay stuck after an error.
            runCatching { repo.rate(slug, stars) }.fold(
                onSuccess = { res ->
                    _state.update {
                        it.copy(ratingSubmitting = false, rating = res, notice = "شكرًا! تم تسجيل تقييمك.")
                    }
                },
                onFailure = {
                    _state.update { it.copy(ratingSubmitting = false, notice = "تعذر إرسال التقييم — حاول لاحقًا.") }
                },
            )
        }
    }

    // ── Downloads & install ────────────────────────────────────────────────

    fun download(app: StoreApp) {
        // Only an entry with finished == false blocks the call; a missing or finished entry, such
        // as one that failed, lets a new download start.
        if (_state.value.downloads[app.slug]?.finished == false) return  // already running
        viewModelScope.launch {
            downloader.download(app).collect { progress ->
                _state.update { s ->
                    val map = s.downloads.toMutableMap(); map[app.slug] = progress
                    s.copy(downloads = map)
                }
                // Every progress value that carries an error sets a notice naming the app.
                progress.error?.let { err ->
                    _state.update { it.copy(notice = "فشل تنزيل «${app.name}»: $err") }
                }
            }
        }
    }

    fun install(file: File) {
        val ctx = getApplication<Application>()
        // Without install permission the system settings screen opens instead and the file is not
        // installed; the user must tap install again.
        if (!downloader.canInstall()) {
            ctx.startActivity(downloader.unknownSourcesIntent())
            _state.update { it.copy(notice = "اسمح لـ«سراج متجر التطبيقات» بتثبيت التطبيقات ثم عُد واضغط تثبيت.") }
            return
        }
        ctx.startActivity(downloader.installIntent(file))
    }

    fun openInstalled(app: StoreApp) {
        val ctx = getApplication<Application>()
        val intent = InstalledApps.launchIntent(ctx, app.packageId)
        if (intent != null) ctx.startActivity(intent)
        else _state.update { it.copy(notice = "لا يمكن فتح «${app.name}» من هنا.") }
    }

    // ── Settings ───────────────────────────────────────────────────────────

    fun setThemeMode(mode: ThemeMode) {
        viewModelScope.launch { prefs.setThemeMode(mode) }
    }

    fun setAutoCheck(enabled: Boolean) {
        viewModelScope.launch {
            // The preference is saved before the background check is scheduled or cancelled.
            prefs.setAutoCheckUpdates(enabled)
            val ctx = getApplication<Application>()
            if (enabled) UpdateCheckWorker.schedule(ctx) else UpdateCheckWorker.cancel(ctx)
        }
    }

    fun clearCache() {
        viewModelScope.launch {
            prefs.clearCache()
            downloader.clearDownloads()
            // Download entries are emptied only after clearDownloads returns.
            _state.update { it.copy(downloads = emptyMap(), notice = "تم مسح الذاكرة المؤقتة والملفات المنزّلة.") }
        }
    }

    fun consumeNotice() = _state.update { it.copy(notice = null) }
}
