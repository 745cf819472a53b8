/*
 * Hides the hold-to-unlock hint after 2.6 seconds if no hold has started.
 */
package com.example.ui.player

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun hideHoldToUnlockHint(
    showHoldToUnlockHintState: MutableState<Boolean>,
    holdProgressState: MutableFloatState
) {
    if (showHoldToUnlockHintState.value && holdProgressState.floatValue == 0f) {
        delay(2600)
        // Checked again after the wait so a hold that began meanwhile keeps the hint visible.
        if (holdProgressState.floatValue == 0f) {
            showHoldToUnlockHintState.value = false
        }
    }
}
