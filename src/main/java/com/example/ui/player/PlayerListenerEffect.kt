/*
 * Detaches a playback listener and records the video's current position on dispose, leaving the
 * player itself unreleased.
 */
package com.example.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.model.VideoItem

/**
 * Removes the player listener and saves the playback position on dispose.
 */
class PlayerListenerEffect(
    private val exoPlayer: ExoPlayer,
    private val listener: Player.Listener,
    private val onSavePosition: (String, Long) -> Unit,
    private val video: VideoItem
) : DisposableEffectResult {
    override fun dispose() {
        // Removed first so the listener stops reacting to player events during teardown.
        exoPlayer.removeListener(listener)
        onSavePosition(video.id, exoPlayer.currentPosition)
    }
}
