/*
 * Shows or hides the status and navigation bars from the player's current modes. Bars that have
 * been hidden can be revealed for a moment with a swipe.
 */
package com.example.ui.player

import androidx.activity.ComponentActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

internal fun applySystemBars(
  activity: ComponentActivity,
  isInPictureInPictureMode: Boolean,
  isFullscreenLandscape: Boolean,
  isTouchLocked: Boolean,
  controlsVisible: Boolean,
) {
  val window = activity.window
  val controller = WindowCompat.getInsetsController(window, window.decorView)
  controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
  // The bars stay visible only when all four conditions allow it.
  val hideSystemBars = isFullscreenLandscape || isTouchLocked || !controlsVisible || isInPictureInPictureMode
  if (hideSystemBars) {
    controller.hide(WindowInsetsCompat.Type.systemBars())
  } else {
    controller.show(WindowInsetsCompat.Type.systemBars())
  }
}
