/*
 * Builds the light and dark GlassTokens from the palette in Color.kt and provides the chosen set
 * through LocalGlassTokens, around a MaterialTheme in the same colours. Also holds the text styles
 * with tabular digits that timestamps and the PIN keys use, so numbers keep their width.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private val LightGlassTokens = GlassTokens(
    isDark = false,
    canvasBackground = LightCanvas,
    ambientGlowPrimary = AppleBlueLight.copy(alpha = 0.16f),
    ambientGlowSecondary = AppleCyanLight.copy(alpha = 0.12f),
    glassFillTop = LightSurface.copy(alpha = 0.82f),
    glassFillBottom = LightSurface.copy(alpha = 0.62f),
    glassElevatedTop = LightSurface.copy(alpha = 0.95f),
    glassElevatedBottom = LightSurfaceVariant.copy(alpha = 0.85f),
    glassSpecularRimTop = Color.White.copy(alpha = 0.9f),
    glassSpecularRimBottom = LightSurfaceVariant.copy(alpha = 0.6f),
    glassDivider = LightOnCanvas.copy(alpha = 0.08f),
    glassShadow = LightOnCanvas.copy(alpha = 0.14f),
    activePillFill = AppleBlueLight.copy(alpha = 0.14f),
    accentBlue = AppleBlueLight,
    accentCyan = AppleCyanLight,
    accentRose = AppleRoseLight,
    accentAmber = AppleAmberLight,
    textPrimary = LightOnCanvas,
    textSecondary = LightOnCanvasSecondary
)

private val DarkGlassTokens = GlassTokens(
    isDark = true,
    canvasBackground = PureBlackCanvas,
    ambientGlowPrimary = AppleBlueDark.copy(alpha = 0.22f),
    ambientGlowSecondary = AppleCyanDark.copy(alpha = 0.14f),
    glassFillTop = DarkSurfaceVariant.copy(alpha = 0.78f),
    glassFillBottom = DarkSurface.copy(alpha = 0.68f),
    glassElevatedTop = DarkSurfaceVariant.copy(alpha = 0.95f),
    glassElevatedBottom = DarkSurface.copy(alpha = 0.9f),
    glassSpecularRimTop = Color.White.copy(alpha = 0.22f),
    glassSpecularRimBottom = Color.White.copy(alpha = 0.06f),
    glassDivider = DarkOnCanvas.copy(alpha = 0.1f),
    glassShadow = Color.Black.copy(alpha = 0.5f),
    activePillFill = AppleBlueDark.copy(alpha = 0.24f),
    accentBlue = AppleBlueDark,
    accentCyan = AppleCyanDark,
    accentRose = AppleRoseDark,
    accentAmber = AppleAmberDark,
    textPrimary = DarkOnCanvas,
    textSecondary = DarkOnCanvasSecondary
)

/** The light set until a GlassVaultTheme provides the one for the resolved mode. */
val LocalGlassTokens = staticCompositionLocalOf { LightGlassTokens }

/** The platform's monospace family: every digit takes the same width. */
val tabularMonoFontFamily: FontFamily = FontFamily.Monospace

/** Timestamps with tabular figures, so a running time does not jitter as its digits change. */
val tabularTimestampStyle = TextStyle(
    fontSize = 12.sp,
    fontWeight = FontWeight.Medium,
    fontFeatureSettings = "tnum"
)

@Composable
fun GlassVaultTheme(isDarkTheme: Boolean, content: @Composable () -> Unit) {
    val tokens = if (isDarkTheme) DarkGlassTokens else LightGlassTokens
    val colorScheme = if (isDarkTheme) {
        darkColorScheme(
            primary = AppleBlueDark,
            secondary = AppleCyanDark,
            error = AppleRoseDark,
            background = PureBlackCanvas,
            onBackground = DarkOnCanvas,
            surface = DarkSurface,
            onSurface = DarkOnCanvas,
            surfaceVariant = DarkSurfaceVariant,
            onSurfaceVariant = DarkOnCanvasSecondary
        )
    } else {
        lightColorScheme(
            primary = AppleBlueLight,
            secondary = AppleCyanLight,
            error = AppleRoseLight,
            background = LightCanvas,
            onBackground = LightOnCanvas,
            surface = LightSurface,
            onSurface = LightOnCanvas,
            surfaceVariant = LightSurfaceVariant,
            onSurfaceVariant = LightOnCanvasSecondary
        )
    }
    CompositionLocalProvider(LocalGlassTokens provides tokens) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
