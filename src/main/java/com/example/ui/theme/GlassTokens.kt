/*
 * Holds one complete color set for a glass-styled theme, with isDark marking whether the set is
 * meant for dark mode.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * As a data class it compares by value, and copy() can derive a variant that overrides a few
 * colors.
 */
data class GlassTokens(
    val isDark: Boolean,
    // Canvas & ambient glow
    val canvasBackground: Color,
    val ambientGlowPrimary: Color,
    val ambientGlowSecondary: Color,
    // Glass panel fills
    val glassFillTop: Color,
    val glassFillBottom: Color,
    val glassElevatedTop: Color,
    val glassElevatedBottom: Color,
    // Specular rim
    val glassSpecularRimTop: Color,
    val glassSpecularRimBottom: Color,
    // Neutral separators & shadow
    val glassDivider: Color,
    val glassShadow: Color,
    // Active pill
    val activePillFill: Color,
    // Accent palette
    val accentBlue: Color,
    val accentCyan: Color,
    val accentRose: Color,
    val accentAmber: Color,
    // Text on canvas
    val textPrimary: Color,
    val textSecondary: Color
)
