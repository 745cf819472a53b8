/*
 * Loops until its coroutine is cancelled. Every 200 ms it copies the player's position, and its
 * duration when known, into state.
 */
package com.example.ui.player

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

internal suspend fun pollPlaybackPosition(
    exoPlayer: ExoPlayer,
    isScrubbingState: MutableState<Boolean>,
    currentPositionMsState: MutableLongState,
    durationMsState: MutableLongState
) {
    while (true) {
        // Skipped while scrubbing so the user's dragged position isn't replaced by the player's
        // position.
        if (!isScrubbingState.value) {
            // A negative position is clamped to 0.
            currentPositionMsState.longValue = exoPlayer.currentPosition.coerceAtLeast(0L)
            if (exoPlayer.duration > 0) durationMsState.longValue = exoPlayer.duration
        }
        delay(200)
    }
}
