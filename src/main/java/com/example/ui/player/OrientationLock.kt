/*
 * Locks the activity to sensor-driven landscape while fullscreen landscape is on, and otherwise
 * leaves orientation to the system.
 */
package com.example.ui.player

import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState

internal fun applyOrientationLock(
  activity: ComponentActivity,
  isFullscreenLandscape: MutableState<Boolean>,
) {
  activity.requestedOrientation =
    if (isFullscreenLandscape.value) {
      ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    } else {
      ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
