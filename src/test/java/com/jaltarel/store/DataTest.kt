package com.jaltarel.store

import android.app.Application
import android.app.NotificationManager
import android.content.pm.PackageInfo
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.jaltarel.store.data.ApiException
import com.jaltarel.store.data.ArabicSearch
import com.jaltarel.store.data.Downloader
import com.jaltarel.store.data.InstallState
import com.jaltarel.store.data.InstalledApps
import com.jaltarel.store.data.StoreApi
import com.jaltarel.store.data.StoreRepository
import com.jaltarel.store.data.StoreResult
import com.jaltarel.store.work.UpdateCheckWorker
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.AppHost

/** The data layer and the background check, against the store stand-in. */
@RunWith(RobolectricTestRunner::class)
class DataTest {
    @get:Rule
    val host = AppHost()

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val repo by lazy { StoreRepository(context) }

    private fun apps() = runBlocking { StoreApi().fetchStore().apps }

    private fun install(packageId: String, code: Long, name: String) =
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = packageId; longVersionCode = code; versionName = name
        })

    @Test
    fun loadStoreCachesThenFallsBackToCacheThenFails() = runBlocking {
        repo.prefs.clearCache()
        val first = repo.loadStore().toList()
        assertEquals(listOf(StoreResult.Fresh::class), first.map { it::class })
        assertEquals(4, (first[0] as StoreResult.Fresh).payload.apps.size)

        host.server.close()
        val offline = repo.loadStore().toList()
        assertEquals("", (offline[0] as StoreResult.Cached).cause)
        val fallback = offline[1] as StoreResult.Cached
        assertTrue(fallback.cause.isNotEmpty())
        assertEquals(4, fallback.payload.apps.size)

        repo.prefs.clearCache()
        assertTrue(repo.loadStore().toList().single() is StoreResult.Failure)
    }

    @Test
    fun votesKeepTheReturnedVoterCookie() = runBlocking {
        assertEquals(0, repo.rating("notes").count)
        val first = repo.rate("notes", 4)
        assertEquals(4, first.myVote)
        val cookie = repo.prefs.voterCookie()
        assertNotNull(cookie)
        // The same voter again replaces the vote instead of adding one.
        val second = repo.rate("notes", 2)
        assertEquals(1, second.count)
        assertEquals(2.0, second.average, 0.0)
        assertEquals(cookie, repo.prefs.voterCookie())
        assertEquals(2, repo.rating("notes").myVote)
    }

    @Test
    fun httpErrorsBecomeApiException() {
        val error = assertThrows(ApiException::class.java) { runBlocking { StoreApi().postRating("notes", 9, null) } }
        assertEquals(400, error.code)
    }

    @Test
    fun downloadResumesWithRangeAndRejectsAShortFile() = runBlocking {
        val app = apps().first { it.slug == "notes" }
        val downloader = Downloader(context)
        val target = downloader.targetFile(app)
        // A .part of zeros: a resumed download keeps them, a restarted one would not.
        java.io.File("${target.path}.${app.versionCode}.part").writeBytes(ByteArray(100))
        val done = downloader.download(app).last()
        assertEquals(target, done.file)
        assertEquals(app.sizeBytes, target.length())
        assertTrue(target.readBytes().take(100).all { it == 0.toByte() })

        target.delete()
        val short = downloader.download(app.copy(sizeBytes = app.sizeBytes + 1)).last()
        assertNull(short.file)
        assertNotNull(short.error)
        assertTrue(short.finished)
        // The wrong-sized part is not kept: the retry with the right size completes.
        assertEquals(target, downloader.download(app).last().file)

        // A cut-off download of an older version under the same file name is not resumed into this one.
        target.delete()
        val other = apps().first { it.slug != app.slug }
        downloader.download(app.copy(versionCode = 29, downloadUrl = other.downloadUrl, sizeBytes = other.sizeBytes)).first()
        assertArrayEquals(java.net.URL(app.downloadUrl).readBytes(), downloader.download(app).last().file?.readBytes())
    }

    @Test
    fun searchFoldsArabicLetterForms() {
        val apps = apps()
        fun slugs(query: String) = ArabicSearch.filter(apps, query).map { it.slug }
        assertEquals(listOf("jaltarel-islamic"), slugs("المصحف الميسر"))
        assertEquals(listOf("calculator"), slugs("الحاسبه"))
        assertEquals(listOf("prayer-times"), slugs("اوقات"))
        assertEquals(listOf("calculator"), slugs("CALC"))
        assertEquals(4, slugs(" ").size)
    }

    @Test
    fun installStateComparesCodesThenNames() {
        val apps = apps().associateBy { it.slug }
        fun state(slug: String) = InstalledApps.stateFor(context, apps.getValue(slug)).state
        assertEquals(InstallState.NOT_INSTALLED, state("notes"))
        for ((code, expected) in listOf(29L to InstallState.UPDATE_AVAILABLE, 30L to InstallState.INSTALLED, 31L to InstallState.INSTALLED)) {
            install("com.example.notes", code, "9.9.9")
            assertEquals(expected, state("notes"))
        }
        // Prayer Times has no version code in the store: names decide, by their numbers.
        for ((name, expected) in listOf("1.4.1" to InstallState.UPDATE_AVAILABLE, "1.4.2" to InstallState.INSTALLED, "1.10.0" to InstallState.INSTALLED)) {
            install("com.example.prayer", 99, name)
            assertEquals(expected, state("prayer-times"))
        }
    }

    @Test
    fun updateCheckNotifiesAndItsTapOpensUpdates() = runBlocking {
        install("com.example.quran", 20, "2.0.0")
        val worker = TestListenableWorkerBuilder<UpdateCheckWorker>(context).build()
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertTrue(tap.getBooleanExtra(MainActivity.EXTRA_OPEN_UPDATES, false))
        assertTrue(repo.prefs.lastUpdateCheck() > 0)
    }

    @Test
    fun updateCheckPostsNothingWhenOffOrRetriesOffline() = runBlocking {
        install("com.example.quran", 20, "2.0.0")
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        repo.prefs.setAutoCheckUpdates(false)
        assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder<UpdateCheckWorker>(context).build().doWork())
        assertEquals(0, notifications.allNotifications.size)

        repo.prefs.setAutoCheckUpdates(true)
        host.server.close()
        assertEquals(ListenableWorker.Result.retry(), TestListenableWorkerBuilder<UpdateCheckWorker>(context).build().doWork())
        assertEquals(0, notifications.allNotifications.size)
    }
}
