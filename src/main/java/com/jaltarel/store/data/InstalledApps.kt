package com.jaltarel.store.data

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

/**
 * Системный реестр установленных приложений.
 *
 * Приоритет сравнения версий (VersionCompare.isNewer):
 *  1. versionCode (точный) — если он известен
 *  2. versionName (fallback) — сравниваем числовые части (1.2.10 > 1.2.9)
 *  3. нет данных — считаем что актуальное есть
 */
object InstalledApps {

    /** Текущее состояние приложения в системе. */
    fun stateFor(context: Context, app: StoreApp): InstalledInfo {
        val installed = installedVersion(context, app.packageId)
        val state = when {
            installed == null -> InstallState.NOT_INSTALLED
            // Only a strictly newer store entry flags an update: by code when the store has one,
            // else by the numeric parts of the names, so a newer installed version stays INSTALLED.
            VersionCompare.isNewer(app.versionCode, app.version, installed.first, installed.second) ->
                InstallState.UPDATE_AVAILABLE
            else -> InstallState.INSTALLED
        }
        return InstalledInfo(
            app = app,
            state = state,
            installedVersionCode = installed?.first,
            installedVersionName = installed?.second
        )
    }

    /** Один пробег — вернёт список с состояниями для всех приложений. */
    fun statesFor(context: Context, apps: List<StoreApp>): List<InstalledInfo> =
        apps.map { stateFor(context, it) }

    /** Только те, что нужно обновить. */
    fun updatesAvailable(context: Context, apps: List<StoreApp>): List<InstalledInfo> =
        statesFor(context, apps).filter { it.state == InstallState.UPDATE_AVAILABLE }

    /** Intent на запуск приложения — для кнопки "Открыть". */
    fun launchIntent(context: Context, packageId: String): Intent? =
        context.packageManager.getLaunchIntentForPackage(packageId)
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** Установленные versionCode и versionName пакета, либо null, если пакета нет. */
    fun installedVersion(context: Context, packageId: String): Pair<Long, String?>? {
        // A blank id is reported as not installed without querying PackageManager.
        if (packageId.isBlank()) return null
        return try {
            val pm: PackageManager = context.packageManager
            val pi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(packageId, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(packageId, 0)
            }
            // On P and later, longVersionCode also carries versionCodeMajor in its high 32 bits.
            val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pi.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                pi.versionCode.toLong()
            }
            code to pi.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package yields null, which stateFor maps to NOT_INSTALLED.
            null
        }
    }
}
