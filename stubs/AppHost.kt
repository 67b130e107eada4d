// Stand-in for the Android device's part (Robolectric is the host): before MainActivity starts it
// runs the store stand-in on loopback, points the app at it by the `store.api.base` setting, and
// initialises WorkManager as a device's start-up (androidx.startup) would. Each run is a new
// process with a fresh install: settings are cleared and the view-model factory that an earlier
// run's Application left in a static is dropped.
package stubs

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.jaltarel.store.data.dataStore
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

class AppHost : ExternalResource() {
    lateinit var server: StoreServer

    override fun before() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        runBlocking { context.dataStore.edit { it.clear() } }
        server = StoreServer()
        System.setProperty("store.api.base", server.apiUrl)
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
        )
    }

    override fun after() = server.close()
}
