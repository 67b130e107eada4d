package com.jaltarel.store.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.jaltarel.store.R
import com.jaltarel.store.data.ThemeMode

val navy = Color(0xFF0B1F3A)
val navyDeep = Color(0xFF071426)
val gold = Color(0xFFC9A227)
val goldLight = Color(0xFFE8D38A)
/** Gold dark enough to read on light surfaces (the light scheme's tertiary, for gold text). */
val goldTextLight = Color(0xFF8A6A00)
val cream = Color(0xFFFBF6EA)

private val lightColors = lightColorScheme(
    primary = navy, onPrimary = Color.White, secondary = gold, onSecondary = navy, tertiary = goldTextLight,
    background = cream, onBackground = navy, surface = Color.White, onSurface = navy,
    surfaceVariant = Color(0xFFF1EAD8), onSurfaceVariant = Color(0xFF5B5545),
)

private val darkColors = darkColorScheme(
    primary = gold, onPrimary = navy, secondary = goldLight, onSecondary = navy, tertiary = goldLight,
    background = navyDeep, onBackground = cream, surface = Color(0xFF112A4B), onSurface = cream,
    surfaceVariant = Color(0xFF1C3558), onSurfaceVariant = Color(0xFFC9C2B0),
)

private val display = FontFamily(Font(R.font.cairo_regular), Font(R.font.cairo_bold, FontWeight.Bold))
private val body = FontFamily(Font(R.font.plex_arabic_regular), Font(R.font.plex_arabic_bold, FontWeight.Bold))

private val typography = Typography().run {
    copy(
        titleLarge = titleLarge.copy(fontFamily = display), titleMedium = titleMedium.copy(fontFamily = display),
        bodyLarge = bodyLarge.copy(fontFamily = body), bodyMedium = bodyMedium.copy(fontFamily = body),
        bodySmall = bodySmall.copy(fontFamily = body), labelLarge = labelLarge.copy(fontFamily = body),
        labelMedium = labelMedium.copy(fontFamily = body), labelSmall = labelSmall.copy(fontFamily = body),
    )
}

/** Light or dark palette by [themeMode]; SYSTEM follows the device. */
@Composable
fun JaltarelStoreTheme(themeMode: ThemeMode, content: @Composable () -> Unit) {
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    MaterialTheme(colorScheme = if (dark) darkColors else lightColors, typography = typography, content = content)
}
