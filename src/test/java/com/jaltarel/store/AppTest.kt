package com.jaltarel.store

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.hasSetTextAction
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.jaltarel.store.data.Prefs
import com.jaltarel.store.data.ThemeMode
import com.jaltarel.store.ui.StoreTab
import com.jaltarel.store.ui.StoreViewModel
import java.net.URI
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.AppHost
import stubs.StoreServer

/** The jobs as a user does them: MainActivity against the store stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class AppTest {
    private val host = AppHost()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    private val context: Application = ApplicationProvider.getApplicationContext()
    private lateinit var controller: ActivityController<MainActivity>
    private val vm get() = ViewModelProvider(controller.get())[StoreViewModel::class.java]
    private val state get() = vm.state.value

    private fun start(intent: Intent = Intent(context, MainActivity::class.java), loaded: String? = "المصحف المُيسَّر") {
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        until { !state.loading }
        if (loaded != null) waitFor(loaded)
    }

    @After
    fun close() {
        if (!::controller.isInitialized) return
        // Let the destroyed activity's recomposer wind down, so the next test's Compose waits don't
        // count it.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper (frames, view-model updates) until [condition] holds. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        condition()
    }

    private fun started(): Intent {
        until { shadowOf(context).peekNextStartedActivity() != null }
        return shadowOf(context).nextStartedActivity
    }

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    private fun click(text: String) = compose.onAllNodesWithText(text)[0].performClick()

    private fun install(packageId: String, code: Long, launchable: Boolean = false) {
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = packageId; longVersionCode = code; versionName = "$code"
        })
        if (launchable) {
            val main = ComponentName(packageId, "$packageId.Main")
            shadowOf(context.packageManager).addActivityIfNotPresent(main)
            shadowOf(context.packageManager).addIntentFilterForActivity(main,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    @Test
    fun startsLoadsAndCachesTheStore() {
        start()
        assertFalse(state.fromCache)
        assertTrue(runBlocking { Prefs(context).cachedPayload() } != null)
    }

    @Test
    fun withNoNetworkAndNoCacheShowsTheErrorThenRetries() {
        runBlocking { Prefs(context).clearCache() }
        val port = URI(host.server.apiUrl).port
        host.server.close()
        start(loaded = "إعادة المحاولة")
        host.server = StoreServer(port)
        click("إعادة المحاولة")
        waitFor("المصحف المُيسَّر")
    }

    @Test
    fun searchAndCategoryChipsFilterTheStoreTab() {
        start()
        compose.onNode(hasSetTextAction()).performTextInput("الحاسبه")
        waitFor("الحاسبة")
        assertTrue(gone("مواقيت الصلاة"))
        compose.onNode(hasSetTextAction()).performTextClearance()
        click("أدوات")
        waitFor("ملاحظاتي")
        assertTrue(gone("مواقيت الصلاة"))
        assertEquals("tools", state.category)
    }

    @Test
    fun categoriesTabListsEachCategoryAndOpensAnApp() {
        start()
        click("التصنيفات")
        waitFor("إيمانيات")
        click("مواقيت الصلاة")
        assertEquals("prayer-times", state.selectedSlug)
    }

    @Test
    fun detailsShowTheAppAndBackReturnsToTheTab() {
        start()
        click("المصحف المُيسَّر")
        waitFor("ما الجديد في 2.1.0")
        waitFor("خط عثماني واضح")
        compose.onNodeWithContentDescription("رجوع").performClick()
        waitFor("ابحث عن تطبيق")
        assertNull(state.selectedSlug)
    }

    @Test
    fun ratingAnAppShowsTheNewAverageOrTheFailure() {
        start()
        click("ملاحظاتي")
        compose.onNodeWithContentDescription("4 من ٥").performClick()
        waitFor("شكرًا")
        waitFor("المتوسط ٤٫٠ من ١ تقييم")
        assertTrue(runBlocking { Prefs(context).voterCookie() } != null)
        host.server.close()
        compose.onNodeWithContentDescription("2 من ٥").performClick()
        waitFor("تعذر إرسال التقييم")
    }

    @Test
    fun downloadThenInstallAsksForPermissionThenOpensTheInstaller() {
        start()
        click("ملاحظاتي")
        click("تنزيل")
        waitFor("تثبيت")
        assertTrue(state.downloads.getValue("notes").file!!.exists())
        click("تثبيت")
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started().action)
        waitFor("اسمح")
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        click("تثبيت")
        val installer = started()
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals("com.jaltarel.store.fileprovider", installer.data!!.authority)
    }

    @Test
    fun aFailedDownloadGivesANotice() {
        start()
        click("ملاحظاتي")
        host.server.close()
        click("تنزيل")
        waitFor("فشل تنزيل «ملاحظاتي»")
    }

    @Test
    fun openLaunchesAnInstalledApp() {
        install("com.example.notes", 30, launchable = true)
        start()
        click("التصنيفات")
        click("ملاحظاتي")
        compose.onNodeWithText("فتح").performClick()
        assertEquals("com.example.notes", started().component!!.packageName)
    }

    @Test
    fun noticesShowOnceThenAreConsumed() {
        install("com.example.calculator", 6)
        start()
        click("الحاسبة")
        click("فتح")
        waitFor("لا يمكن فتح «الحاسبة» من هنا.")
        until { state.notice == null }
        assertTrue(gone("لا يمكن فتح «الحاسبة» من هنا."))
    }

    @Test
    fun updatesTabFollowsInstalledVersionsOnResume() {
        start()
        click("التحديثات")
        waitFor("كل تطبيقاتك محدّثة")
        install("com.example.quran", 20)
        controller.pause().resume()
        waitFor("تحديثات متاحة: ١")
        waitFor("تحسين سرعة فتح السور.")
        assertEquals(listOf("jaltarel-islamic"), state.updates.map { it.app.slug })
    }

    @Test
    fun settingsKeepThemeAndAutoCheckAndClearTheCache() {
        start()
        click("الإعدادات")
        click("داكن")
        until { state.themeMode == ThemeMode.DARK }
        assertEquals(ThemeMode.DARK, runBlocking { Prefs(context).themeMode.first() })
        click("التحقق التلقائي من التحديثات")
        val work = WorkManager.getInstance(context)
        until { work.getWorkInfosForUniqueWork("update_check").get().map { it.state } == listOf(WorkInfo.State.CANCELLED) }
        assertFalse(state.autoCheckUpdates)
        click("مسح الذاكرة المؤقتة")
        waitFor("تم مسح الذاكرة المؤقتة")
        assertNull(runBlocking { Prefs(context).cachedPayload() })
    }

    @Test
    fun startedFromTheUpdateNotificationShowsTheUpdatesTab() {
        start(Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_OPEN_UPDATES, true), loaded = "تحقق الآن")
        assertEquals(StoreTab.UPDATES, state.tab)
    }

    @Test
    fun launchIntentsOpenTheUpdatesTabAndDeepLinkedApps() {
        start(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.store.example/apps/notes")), loaded = "دوّن أفكارك")
        assertEquals("notes", state.selectedSlug)
        controller.newIntent(Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_OPEN_UPDATES, true))
        until { state.tab == StoreTab.UPDATES && state.selectedSlug == null }
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.store.example/apps/calculator")))
        waitFor("حاسبة علمية بأرقام عربية")
        assertEquals("calculator", state.selectedSlug)
    }
}
