package com.jaltarel.store

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.ImageLoader
import coil3.compose.setSingletonImageLoaderFactory
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import com.jaltarel.store.ui.JaltarelStoreTheme
import com.jaltarel.store.ui.StoreAppRoot
import com.jaltarel.store.ui.StoreViewModel
import com.jaltarel.store.work.UpdateCheckWorker

class MainActivity : ComponentActivity() {

    // Launch intents: a notification tap asks to open the Updates tab; a deep
    // link names which app to open. Compose state so the running UI reacts
    // when they arrive, too.
    private var openUpdates by mutableStateOf(false)
    private var deepLinkSlug by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()  // must run before super.onCreate
        super.onCreate(savedInstanceState)

        // Read the launch intent before setContent so the first composition already sees the
        // Updates request or slug.
        handleIntent(intent)

        // On Android 13+ the notification permission has to be requested at
        // runtime; ask whenever it isn't granted yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1001,
            )
        }

        // Create the alerts channel and schedule the background update check.
        UpdateCheckWorker.ensureChannel(this)
        UpdateCheckWorker.schedule(this)

        setContent {
            // One image loader for the whole app, fetching over OkHttp.
            setSingletonImageLoaderFactory { context ->
                ImageLoader.Builder(context).components {
                    add(OkHttpNetworkFetcherFactory())
                }.build()
            }

            // The ViewModel lives in the Activity scope, so onResume can reach
            // the same instance.
            val model: StoreViewModel = viewModel()
            val state by model.state.collectAsStateWithLifecycle()
            // Layout is forced right-to-left whatever the device locale.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                JaltarelStoreTheme(themeMode = state.themeMode) {
                    StoreAppRoot(
                        openUpdatesOnStart = openUpdates,
                        deepLinkSlug = deepLinkSlug,
                        vm = model,
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later launches delivered to the running activity arrive here and update the same Compose
        // state without rebuilding the UI.
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Re-read the device for "installed" states on every return to the
        // foreground.
        runCatching { ViewModelProvider(this)[StoreViewModel::class.java].recheckInstalled() }
    }

    /** Honour an "open Updates" extra or an `https://<store host>/apps/<slug>` link. */
    private fun handleIntent(intent: Intent?) {
        if (intent == null) return
        // This is only ever set to true here, so an intent without the extra leaves an earlier
        // request in place.
        if (intent.getBooleanExtra(EXTRA_OPEN_UPDATES, false)) openUpdates = true
        val uri: Uri? = intent.data
        // Only this exact host is accepted and the scheme is not checked. A URI with no host is
        // ignored.
        if (uri != null && uri.host == "app.store.example") {
            val segs = uri.pathSegments // [apps, <slug>]
            // Only the second segment is used, so /apps/foo/bar opens foo. A link that doesn't
            // match leaves the previous slug unchanged.
            if (segs.size >= 2 && segs[0] == "apps") deepLinkSlug = segs[1]
        }
    }

    companion object {
        const val EXTRA_OPEN_UPDATES = "open_updates"
    }
}
