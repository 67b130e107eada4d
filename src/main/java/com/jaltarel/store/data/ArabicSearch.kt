package com.jaltarel.store.data

/** Search over app names and taglines that tolerates the usual Arabic spelling variants. */
object ArabicSearch {
    // Harakat, superscript alef and tatweel are dropped.
    private val marks = Regex("[\u064B-\u065F\u0670\u0640]")
    private val folds = mapOf('أ' to 'ا', 'إ' to 'ا', 'آ' to 'ا', 'ٱ' to 'ا', 'ى' to 'ي', 'ة' to 'ه')

    private fun normalize(text: String): String =
        marks.replace(text, "").lowercase().map { folds[it] ?: it }.joinToString("")

    /** A blank query keeps every app. */
    fun filter(apps: List<StoreApp>, query: String): List<StoreApp> {
        if (query.isBlank()) return apps
        val q = normalize(query.trim())
        return apps.filter { app -> listOf(app.name, app.nameEn, app.tagline).any { normalize(it).contains(q) } }
    }
}
