/*
 * Maps vertical drags to screen brightness on the left half and music volume on the right half.
 * Each drag seeds a running fraction from the current window brightness or stream volume. Each
 * move event nudges that fraction, writes it back to the window or AudioManager, and publishes the
 * HUD type and fraction for display.
 */
package com.example.ui.player

import android.media.AudioManager
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.roundToInt

internal suspend fun PointerInputScope.detectBrightnessVolumeDrag(
  isTouchLocked: MutableState<Boolean>,
  activity: ComponentActivity,
  audioManager: AudioManager,
  activeHud: MutableState<GestureHudType?>,
  hudPercent: MutableFloatState,
) {
  // The lock is read once, when the detector starts, so this detector does not see later lock
  // changes.
  if (isTouchLocked.value) {
    return
  }
  // These values outlive single events and are reseeded on every drag start, so each drag
  // continues from the real current level.
  var dragStartX = 0f
  var brightnessAccumulator = 0f
  var volumeAccumulator = 0f
  detectVerticalDragGestures(
    onDragStart = { offset ->
      dragStartX = offset.x
      val currentBrightness = activity.window.attributes.screenBrightness
      // A negative window brightness means it follows the system setting; start from the middle.
      brightnessAccumulator = if (currentBrightness < 0f) 0.5f else currentBrightness
      val maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
      val curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
      volumeAccumulator = curVol.toFloat() / maxVol.toFloat()
    },
    onVerticalDrag = { change, dragAmount ->
      change.consume()
      // Dragging over 65% of the height sweeps the full range; upward drags increase.
      val delta = -dragAmount / (size.height * 0.65f)
      if (dragStartX < size.width / 2f) {
        // The 0.05 floor keeps dragging down from leaving the screen fully dark.
        brightnessAccumulator = (brightnessAccumulator + delta).coerceIn(0.05f, 1f)
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.screenBrightness = brightnessAccumulator
        // The copied attributes are assigned back so the window applies the new brightness.
        activity.window.attributes = lp
        activeHud.value = GestureHudType.BRIGHTNESS
        hudPercent.floatValue = brightnessAccumulator
      } else {
        volumeAccumulator = (volumeAccumulator + delta).coerceIn(0f, 1f)
        val maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
        // For example, a fraction of 0.5 with a maximum of 15 gives 7.5, which rounds to 8.
        val newVol = (volumeAccumulator * maxVol).roundToInt().coerceIn(0, maxVol)
        // Flags of 0 set the volume without showing the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0)
        activeHud.value = GestureHudType.VOLUME
        hudPercent.floatValue = volumeAccumulator
      }
    },
  )
}
