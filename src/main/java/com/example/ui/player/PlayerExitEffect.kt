/*
 * Undoes the player screen's window changes and stops playback when the effect leaves composition.
 * dispose puts back the orientation and brightness given at construction, shows the system bars,
 * then saves the position before releasing the player.
 */
package com.example.ui.player

import android.view.Window
import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.model.VideoItem

/**
 * Restores orientation, brightness, system bars, saves final playback position and releases the player on screen exit.
 */
class PlayerExitEffect(
    private val activity: ComponentActivity,
    private val originalOrientation: Int,
    private val window: Window,
    private val originalBrightness: Float,
    private val onSavePosition: (String, Long) -> Unit,
    private val video: VideoItem,
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        activity.requestedOrientation = originalOrientation
        // The changed attributes copy is assigned back to the window so the old brightness takes
        // effect.
        val lp = window.attributes
        lp.screenBrightness = originalBrightness
        window.attributes = lp

        WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
        // Runs before release so the position comes from a player that has not yet been released.
        onSavePosition(video.id, exoPlayer.currentPosition)
        exoPlayer.release()
    }
}
