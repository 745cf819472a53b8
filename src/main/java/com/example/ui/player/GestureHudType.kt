/*
 * Enum of the two gesture overlay kinds, shared by the drag detector, its HUD and the HUD timer.
 */
package com.example.ui.player

enum class GestureHudType {
    BRIGHTNESS,
    VOLUME,
}
