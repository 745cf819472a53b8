/*
 * Loads the video into the given ExoPlayer, seeks to its saved position when that is worth
 * resuming, and starts playback at once. The filmstrip frames are then loaded in a coroutine on
 * the given scope and published when ready, so playback never waits for them.
 */
package com.example.ui.player

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.model.VideoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun startPlayback(
    video: VideoItem,
    exoPlayer: ExoPlayer,
    scope: CoroutineScope,
    filmstripFramesState: MutableState<List<String>>,
    loadFilmstripFrames: suspend (VideoItem) -> List<String>
) {
    // Cleared first so the filmstrip never shows frames from the previously loaded video while the
    // new ones are loading.
    filmstripFramesState.value = emptyList()
    exoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(video.sourceUri)))
    // Resume from the saved position unless it is at the very start or near the end
    if (video.lastPositionMs > 1500L &&
        (video.durationMs <= 0L || video.lastPositionMs < video.durationMs - 2000L)) {
        // Example: with durationMs 60000, a saved 58500 fails 58500 < 58000 and playback starts at
        // 0. When durationMs is 0 or less, any saved position above 1500 is resumed.
        exoPlayer.seekTo(video.lastPositionMs)
    }
    exoPlayer.prepare()
    exoPlayer.playWhenReady = true
    scope.launch {
        filmstripFramesState.value = loadFilmstripFrames(video)
    }
}
