/*
 * Downloads an app's APK over HTTP into a cache subdirectory, reports progress as a flow, and
 * builds the intents needed to install it. Data first goes to a part file named for the version.
 * That part file is resumed with a Range request when it exists, checked against the expected
 * size, and only then moved to the final name. Callers collect download(), check canInstall()
 * (sending the user to unknownSourcesIntent() when it is false) and pass the finished file to
 * installIntent(). clearDownloads() and downloadsSizeBytes() act on the same directory.
 */
package com.jaltarel.store.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.jaltarel.store.BuildConfig
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads APKs and builds the intents to install them.
 *
 *  - **Resume support** — an interrupted download continues with `Range`
 *    (HTTP 206) instead of restarting.
 *  - **Streaming + progress** — fixed-size read loop emitting every ~256KB.
 *  - **Installable check** — [canInstall] / [unknownSourcesIntent].
 *  - Install intent via FileProvider in [installIntent].
 */
class Downloader(
    private val context: Context,
    private val client: OkHttpClient = StoreApi.defaultClient()
) {
    /**
     * Recomputed on every access, and mkdirs() recreates the directory after it is cleared, so
     * callers never see it missing.
     */
    private val apkDir: File
        get() = File(context.cacheDir, "apks").apply { mkdirs() }

    /**
     * Uses the catalogue's file name and falls back to the slug, e.g. slug "notes" gives
     * "notes.apk".
     */
    fun targetFile(app: StoreApp): File =
        File(apkDir, app.apkFile.ifBlank { "${app.slug}.apk" })

    /**
     * Downloads the APK with resume; emits progress. Returns [DownloadProgress]
     * with error=null on success, non-null error on failure.
     */
    fun download(app: StoreApp): Flow<DownloadProgress> = flow {
        val target = targetFile(app)
        // Keying the part file by version means a partial file from another version is never
        // appended to; e.g. "notes.apk" at versionCode 12 resumes from "notes.apk.12.part".
        val partFile = File(apkDir, "${target.name}.${app.versionCode ?: app.version}.part")

        // Resume from this version's part file if present
        var downloaded = if (partFile.exists()) partFile.length() else 0L

        // Already downloaded with the expected size?
        if (target.exists() && app.sizeBytes > 0 && target.length() == app.sizeBytes) {
            // Skips the network entirely. A file argument is passed only here and in the last
            // emission, which marks completion.
            emit(DownloadProgress(app, app.sizeBytes, app.sizeBytes, target))
            return@flow
        }

        try {
            val reqBuilder = Request.Builder()
                .url(app.downloadUrl)
                .header("User-Agent", "JaltarelStore/${BuildConfig.VERSION_NAME} (Android)")
            if (downloaded > 0) {
                // Asks only for the missing tail, e.g. with 1,048,576 bytes already on disk it
                // sends "bytes=1048576-".
                reqBuilder.header("Range", "bytes=$downloaded-")
            }
            client.newCall(reqBuilder.build()).execute().use { resp ->
                if (!resp.isSuccessful && resp.code != 206) {
                    throw IOException("تعذر التنزيل (${resp.code})")
                }
                val body = resp.body ?: throw IOException("رد فارغ من الخادم")
                // A 200 reply to a Range request carries the whole file, so a resume only counts
                // when the server answered 206.
                val isResume = resp.code == 206 && downloaded > 0
                // Resetting the count here also makes the output stream below truncate the part
                // file instead of appending to it.
                if (!isResume) downloaded = 0L  // range rejected; restart
                val total = when {
                    app.sizeBytes > 0 -> app.sizeBytes
                    // On a 206 reply, contentLength covers only the remainder, so the bytes
                    // already on disk are added back: 500 remaining after 1,000 gives 1,500.
                    body.contentLength() > 0 -> body.contentLength() + downloaded
                    else -> -1L
                }
                body.byteStream().use { input ->
                    FileOutputStream(partFile, isResume).use { out ->
                        val buf = ByteArray(64 * 1024)
                        var reportedEvery = 0L
                        while (true) {
                            val n = input.read(buf)
                            if (n < 0) break
                            out.write(buf, 0, n)
                            downloaded += n
                            // With 64 KB reads, progress is emitted about once every four reads
                            // (262,144 bytes).
                            if (downloaded - reportedEvery >= 256 * 1024) {
                                reportedEvery = downloaded
                                emit(DownloadProgress(app, downloaded, total))
                            }
                        }
                        out.flush()
                    }
                }
                // This check is only possible when the catalogue gives a size. The partial is
                // deleted so the next attempt starts from zero instead of resuming bad data.
                if (app.sizeBytes > 0 && downloaded != app.sizeBytes) {
                    partFile.delete()
                    throw IOException("حجم الملف غير مكتمل ($downloaded من ${app.sizeBytes})")
                }
                // done → rename part → final
                if (target.exists()) target.delete()
                // renameTo can fail, e.g. across filesystems, and copying then deleting gives the
                // same end state.
                if (!partFile.renameTo(target)) {
                    // Fallback: copy
                    partFile.copyTo(target, overwrite = true)
                    partFile.delete()
                }
                // An unknown total (-1) is replaced by the byte count so the final emission reads
                // as complete.
                emit(DownloadProgress(app, downloaded, if (total > 0) total else downloaded, target))
            }
        } catch (e: Exception) {
            // Keep partial for resume (unless its size was wrong); report error
            emit(DownloadProgress(app, downloaded, app.sizeBytes, null, e.message ?: "فشل التنزيل"))
        }
    }.flowOn(Dispatchers.IO)

    fun canInstall(): Boolean = context.packageManager.canRequestPackageInstalls()

    fun unknownSourcesIntent(): Intent =
        Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    fun installIntent(file: File): Intent {
        // The authority "<package>.fileprovider" must match the app's declared FileProvider, or
        // getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        return Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI, and NEW_TASK allows starting
            // the intent from a non-activity context.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    suspend fun clearDownloads() = withContext(Dispatchers.IO) {
        // listFiles() returns null when the directory can't be listed, and then nothing is
        // deleted. Part files are removed too, so resume state is lost.
        apkDir.listFiles()?.forEach { it.delete() }
    }

    fun downloadsSizeBytes(): Long {
        // The same null case yields 0, and part files are counted as well.
        return apkDir.listFiles()?.sumOf { it.length() } ?: 0L
    }
}
