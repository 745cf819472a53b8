/*
 * Defines the app's fixed color palette: accent colors in light and dark pairs, plus canvas,
 * surface and text colors for each mode.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Apple Accent Colors
val AppleBlueLight = Color(0xFF007AFF)
/**
 * Each value is 0xAARRGGBB, and the leading FF makes every color fully opaque.
 */
val AppleBlueDark = Color(0xFF0A84FF)
val AppleCyanLight = Color(0xFF32ADE6)
val AppleCyanDark = Color(0xFF64D2FF)
val AppleRoseLight = Color(0xFFFF2D55)
val AppleRoseDark = Color(0xFFFF375F)
val AppleAmberLight = Color(0xFFFF9F0A)
val AppleAmberDark = Color(0xFFFFD60A)

// Light Mode Canvas Elements
val LightCanvas = Color(0xFFF3F5FA)
/**
 * Light surfaces are pure white on a slightly tinted canvas.
 */
val LightSurface = Color(0xFFFFFFFF)
val LightSurfaceVariant = Color(0xFFE7EAF2)
val LightOnCanvas = Color(0xFF0C0E14)
val LightOnCanvasSecondary = Color(0xFF5D6475)

// Dark Mode Canvas Elements
val PureBlackCanvas = Color(0xFF000000)
val DarkSurface = Color(0xFF141416)
val DarkSurfaceVariant = Color(0xFF222226)
val DarkOnCanvas = Color(0xFFF5F6FA)
val DarkOnCanvasSecondary = Color(0xFF989CA8)
