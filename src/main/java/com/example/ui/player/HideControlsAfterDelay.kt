/*
 * Hides the controls 3.5 seconds after the call when they are visible, playback is running, touch
 * is unlocked and no speed menu, volume menu or details sheet is open.
 */
package com.example.ui.player

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun hideControlsAfterDelay(
    controlsVisibleState: MutableState<Boolean>,
    isPlayingState: MutableState<Boolean>,
    isTouchLockedState: MutableState<Boolean>,
    showSpeedMenuState: MutableState<Boolean>,
    showVolumeMenuState: MutableState<Boolean>,
    showDetailsSheetState: MutableState<Boolean>
) {
    if (controlsVisibleState.value &&
        isPlayingState.value &&
        !isTouchLockedState.value &&
        !showSpeedMenuState.value &&
        !showVolumeMenuState.value &&
        !showDetailsSheetState.value) {
        delay(3500)
        // The conditions are checked only before the wait. Only cancelling the calling coroutine
        // stops the hide if they change meanwhile.
        controlsVisibleState.value = false
    }
}
