package com.jaltarel.store.data

object VersionCompare {

    /**
     * Decides whether the store entry is newer than what is currently installed.
     * Version codes are compared when both are known; otherwise the version
     * names are compared by their numeric parts.
     */
    fun isNewer(
        storeCode: Int?,
        storeName: String,
        installedCode: Long?,
        installedName: String?
    ): Boolean {
        // With nothing installed, no update is reported.
        if (installedCode == null && installedName == null) return false
        // When both codes are known they alone decide, even if the names disagree.
        if (storeCode != null && installedCode != null) {
            return storeCode > installedCode
        }
        if (storeName.isNotBlank() && !installedName.isNullOrBlank()) {
            return compareNames(storeName, installedName) > 0
        }
        return false
    }

    /** Compares the numeric parts of two version names, e.g. 1.2.10 > 1.2.9. Missing parts count as 0. */
    fun compareNames(a: String, b: String): Int {
        val aParts = numericParts(a)
        val bParts = numericParts(b)
        val n = maxOf(aParts.size, bParts.size)
        for (i in 0 until n) {
            val ai = aParts.getOrElse(i) { 0 }
            val bi = bParts.getOrElse(i) { 0 }
            if (ai != bi) return ai.compareTo(bi)
        }
        return 0
    }

    /**
     * Any run of non-digits splits the name, so "1.2-beta3" gives [1, 2, 3]; parts too large for
     * Int are dropped.
     */
    private fun numericParts(v: String): List<Int> =
        v.split(Regex("[^0-9]+"))
            .filter { it.isNotBlank() }
            .mapNotNull { it.toIntOrNull() }
}
