/*
 * Stand-in for media3's HLS module (androidx.media3:media3-exoplayer-hls), which no package
 * registry here serves. ExoPlayer's DefaultMediaSourceFactory loads HlsMediaSource.Factory by name
 * for .m3u8 links; without the class, starting an HLS link throws and ends the app. This stand-in
 * plays nothing: its source reports a load error, which the player turns into a playback error,
 * so the app keeps running with the stream's row in the gallery.
 */
package androidx.media3.exoplayer.hls

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.BaseMediaSource
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import java.io.IOException

class HlsMediaSource private constructor(private val mediaItem: MediaItem) : BaseMediaSource() {

    /** Built by DefaultMediaSourceFactory through this constructor. */
    class Factory(@Suppress("UNUSED_PARAMETER") dataSourceFactory: DataSource.Factory) : MediaSource.Factory {
        override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider) = this
        override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy) = this
        override fun getSupportedTypes() = intArrayOf(C.CONTENT_TYPE_HLS)
        override fun createMediaSource(mediaItem: MediaItem): MediaSource = HlsMediaSource(mediaItem)
    }

    override fun getMediaItem() = mediaItem

    override fun prepareSourceInternal(mediaTransferListener: TransferListener?) = Unit

    override fun maybeThrowSourceInfoRefreshError() {
        throw IOException("HLS playback is not available in this build")
    }

    override fun createPeriod(id: MediaSource.MediaPeriodId, allocator: Allocator, startPositionUs: Long): MediaPeriod =
        throw UnsupportedOperationException("HLS playback is not available in this build")

    override fun releasePeriod(mediaPeriod: MediaPeriod) = Unit

    override fun releaseSourceInternal() = Unit
}
