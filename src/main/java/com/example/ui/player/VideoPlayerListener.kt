/*
 * Copies ExoPlayer events into Compose state and reports each newly learned duration or video size
 * through onDiscoveredMetadata for this video's id. Duration and size arrive in separate
 * callbacks. Each handler therefore sends its own new value together with the other value last
 * stored in state. That other value may still be the state's initial value, so callers can get
 * several partial reports for one video.
 */
package com.example.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.model.VideoItem

internal class VideoPlayerListener(
    private val isPlayingState: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val onDiscoveredMetadata: (videoId: String, durationMs: Long, width: Int, height: Int) -> Unit,
    private val video: VideoItem,
    private val isBufferingState: MutableState<Boolean>,
    private val durationMsState: MutableLongState,
    private val videoWidthState: MutableIntState,
    private val videoHeightState: MutableIntState
) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        isPlayingState.value = isPlaying
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        isBufferingState.value = playbackState == Player.STATE_BUFFERING
        if (playbackState == Player.STATE_READY) {
            // Read from the player only once it reports ready.
            val durationMs = exoPlayer.duration
            // ExoPlayer returns a negative value when the duration is unknown, so only positive
            // durations are stored and reported.
            if (durationMs > 0) {
                durationMsState.longValue = durationMs
                onDiscoveredMetadata(video.id, durationMs, videoWidthState.intValue, videoHeightState.intValue)
            }
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // Sizes with a zero dimension, such as when there is no video track yet, are ignored so
        // earlier known values are not overwritten.
        if (videoSize.width > 0 && videoSize.height > 0) {
            videoWidthState.intValue = videoSize.width
            videoHeightState.intValue = videoSize.height
            onDiscoveredMetadata(video.id, durationMsState.longValue, videoSize.width, videoSize.height)
        }
    }
}
