/*
 * Enum of the two gesture overlay kinds; private, so only this file sees it.
 */
package com.example.ui.player

private enum class GestureHudType {
    BRIGHTNESS,
    VOLUME,
}
