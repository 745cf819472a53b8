/*
 * Hides the active gesture HUD after 1200 ms, and returns at once if no HUD is shown.
 */
package com.example.ui.player

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun clearActiveHudAfterDelay(activeHud: MutableState<GestureHudType?>) {
    if (activeHud.value != null) {
        delay(1200)
        activeHud.value = null
    }
}
