package com.jaltarel.store.data

import java.io.File

/** One step of [Downloader.download]: the finished [file] on success, the [error] on failure. */
data class DownloadProgress(
    val app: StoreApp,
    val downloaded: Long,
    val total: Long,
    val file: File? = null,
    val error: String? = null,
) {
    /** The download has ended, with its file or with an error. */
    val finished: Boolean get() = file != null || error != null

    val fraction: Float get() = if (total > 0) (downloaded.toFloat() / total).coerceIn(0f, 1f) else 0f
}
