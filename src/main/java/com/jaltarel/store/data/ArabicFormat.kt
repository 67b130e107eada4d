/*
 * Turns counts, one-decimal averages and byte sizes into display strings, reusing two ar-EG number
 * formatters.
 */
package com.jaltarel.store.data

import java.text.NumberFormat
import java.util.Locale

/**
 * Number formatting with Arabic Eastern numerals (٠١٢٣…) via the ar-EG locale.
 */
object ArabicFormat {
    private val intFmt = NumberFormat.getNumberInstance(Locale("ar", "EG"))
    private val avgFmt = NumberFormat.getNumberInstance(Locale("ar", "EG")).apply {
        minimumFractionDigits = 1; maximumFractionDigits = 1
    }

    fun num(n: Int): String = intFmt.format(n)

    fun num(n: Long): String = intFmt.format(n)

    fun avg(n: Double): String = avgFmt.format(n)

    /**
     * Zero or negative sizes show a dash. Sizes of at least 1 MiB use US digits with one decimal,
     * so 1572864 bytes gives 1.5 MB. Smaller sizes show whole KB in ar-EG numerals, so 2048 bytes
     * gives 2 KB.
     */
    fun size(bytes: Long): String {
        if (bytes <= 0) return "—"
        val mb = bytes / (1024.0 * 1024.0)
        return if (mb >= 1) {
            NumberFormat.getNumberInstance(Locale.US).apply {
                minimumFractionDigits = 1; maximumFractionDigits = 1
            }.format(mb) + " MB"
        } else "${intFmt.format((bytes / 1024))} KB"
    }
}
