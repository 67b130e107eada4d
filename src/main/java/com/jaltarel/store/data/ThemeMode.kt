package com.jaltarel.store.data

/** How the app chooses its palette. */
enum class ThemeMode { SYSTEM, LIGHT, DARK }
