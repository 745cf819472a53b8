/*
 * Turns taps on the player surface into playback and controls changes. A double tap seeks ten
 * seconds back or forward, depending on which half was hit. A single tap closes both menus and
 * toggles the controls. While touch is locked, both gestures only raise the unlock hint.
 */
package com.example.ui.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

internal suspend fun PointerInputScope.detectPlayerTaps(
  player: ExoPlayer,
  isTouchLocked: MutableState<Boolean>,
  showHoldToUnlockHint: MutableState<Boolean>,
  seekFeedbackText: MutableState<String?>,
  showSpeedMenu: MutableState<Boolean>,
  showVolumeMenu: MutableState<Boolean>,
  controlsVisible: MutableState<Boolean>,
) {
  detectTapGestures(
    onDoubleTap = { offset ->
      if (isTouchLocked.value) {
        showHoldToUnlockHint.value = true
      } else {
        // The side is chosen by x against half the measured width, so a double tap at x=300 on a
        // 1000-pixel surface seeks backward.
        val half = size.width / 2f
        if (offset.x < half) {
          // Clamping at zero turns a seek from 4000 ms into 0 rather than -6000.
          val target = (player.currentPosition - 10_000L).coerceAtLeast(0L)
          player.seekTo(target)
          seekFeedbackText.value = "-10s"
        } else {
          val duration = player.duration
          // Without a positive duration the forward seek is left unbounded.
          val target = (player.currentPosition + 10_000L).coerceAtMost(if (duration <= 0) Long.MAX_VALUE else duration)
          player.seekTo(target)
          seekFeedbackText.value = "+10s"
        }
      }
    },
    onTap = {
      if (isTouchLocked.value) {
        showHoldToUnlockHint.value = true
      } else {
        // Both menus close even when the tap hides the controls.
        showSpeedMenu.value = false
        showVolumeMenu.value = false
        controlsVisible.value = !controlsVisible.value
      }
    },
  )
}
