/*
 * Applies one fixed speed on every tap, writing it to both the stored state and the player, and
 * then closes the speed menu.
 */
package com.example.ui.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

suspend fun PointerInputScope.setPlaybackSpeedOnTap(
    speed: Float,
    exoPlayer: ExoPlayer,
    playbackSpeed: MutableFloatState,
    showSpeedMenu: MutableState<Boolean>
) {
    // detectTapGestures keeps looping until its pointer input is cancelled.
    detectTapGestures(
        onTap = {
            playbackSpeed.floatValue = speed
            exoPlayer.setPlaybackSpeed(speed)
            showSpeedMenu.value = false
        }
    )
}
