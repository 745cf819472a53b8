/*
 * Turns picked files and typed URLs into VideoItems and owns the files behind them. A local import
 * is copied into app-private storage (filesDir/videos/<id>.<ext>), so it stays playable after the
 * picker's read grant ends, and its sourceUri is the file:// URI of that copy. A remote URL is only
 * checked and described; nothing is downloaded. Filmstrip frames are cached as JPEG files under
 * cacheDir/filmstrip/<id>/ and reused on the next playback. All work runs on Dispatchers.IO.
 */
package com.example.data.media

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.example.data.model.VideoItem
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoImporter(private val context: Context) {

    private val videosDir: File get() = File(context.filesDir, "videos")
    private val framesRoot: File get() = File(context.cacheDir, "filmstrip")

    /**
     * Copies the content behind [uri] into private storage and describes the copy. The title is
     * the provider's display name, or the last path segment for a file:// URI; the size is the
     * number of bytes copied; the MIME type comes from the resolver or else the file extension.
     * Duration and size in pixels are read from the copy and stay 0 when they can't be read.
     * Returns null, leaving no partial copy behind, when the URI can't be opened or read.
     */
    suspend fun importLocalUri(uri: Uri, intoLockedAlbum: Boolean): VideoItem? = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        val id = UUID.randomUUID().toString()

        // file:// URIs have no provider, so the query gives no cursor and the path is used.
        val displayName = runCatching {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        }.getOrNull()
        val title = displayName?.takeIf { it.isNotBlank() } ?: uri.lastPathSegment ?: id

        val extension = extensionOf(title)
        val mimeType = runCatching { resolver.getType(uri) }.getOrNull()
            ?: mimeTypeForExtension(extension)
            ?: ""
        val fileExtension = extension.ifEmpty {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType).orEmpty()
        }

        videosDir.mkdirs()
        val target = File(videosDir, if (fileExtension.isEmpty()) id else "$id.$fileExtension")
        val copiedBytes = try {
            val input = resolver.openInputStream(uri) ?: return@withContext null
            input.use { source -> target.outputStream().use { source.copyTo(it) } }
        } catch (e: Exception) {
            // A missing file, a revoked grant or a failed read: drop whatever was written.
            target.delete()
            return@withContext null
        }

        var durationMs = 0L
        var width = 0
        var height = 0
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(target.absolutePath)
            durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
            width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0
            height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
        } catch (e: Exception) {
            // Unreadable metadata leaves the values at 0; the player fills them in later.
        } finally {
            retriever.release()
        }

        VideoItem(
            id = id,
            title = title,
            sourceUri = Uri.fromFile(target).toString(),
            mimeType = mimeType,
            durationMs = durationMs,
            width = width,
            height = height,
            fileSizeBytes = copiedBytes,
            addedAtMs = System.currentTimeMillis(),
            lastPositionMs = 0L,
            isFavorite = false,
            isLocked = intoLockedAlbum,
            isRemoteUrl = false,
        )
    }

    /**
     * Accepts only http and https URLs with a host; anything else gives null. The title is the
     * last path segment (the host when the path is empty) and the MIME type follows the
     * extension, staying empty for one that isn't known. Duration and size stay 0 until played.
     */
    suspend fun importRemoteUrl(url: String, intoLockedAlbum: Boolean): VideoItem? = withContext(Dispatchers.IO) {
        val trimmed = url.trim()
        val uri = Uri.parse(trimmed)
        val scheme = uri.scheme?.lowercase(Locale.US)
        if ((scheme != "http" && scheme != "https") || uri.host.isNullOrEmpty()) return@withContext null

        val title = uri.lastPathSegment?.takeIf { it.isNotBlank() } ?: uri.host.orEmpty()
        VideoItem(
            id = UUID.randomUUID().toString(),
            title = title,
            sourceUri = trimmed,
            mimeType = REMOTE_MIME_TYPES[extensionOf(uri.lastPathSegment.orEmpty())].orEmpty(),
            durationMs = 0L,
            width = 0,
            height = 0,
            fileSizeBytes = 0L,
            addedAtMs = System.currentTimeMillis(),
            lastPositionMs = 0L,
            isFavorite = false,
            isLocked = intoLockedAlbum,
            isRemoteUrl = true,
        )
    }

    /**
     * Removes the private copies and cached frames of [videos]. Only files inside the private
     * videos folder are deleted, so a remote item's URL is never touched.
     */
    suspend fun deleteLocalAssets(videos: List<VideoItem>) = withContext(Dispatchers.IO) {
        val privateDir = videosDir.absoluteFile
        videos.forEach { video ->
            val uri = Uri.parse(video.sourceUri)
            if (!video.isRemoteUrl && uri.scheme == "file") {
                val file = File(uri.path.orEmpty()).absoluteFile
                if (file.parentFile == privateDir) file.delete()
            }
            File(framesRoot, video.id).deleteRecursively()
        }
    }

    /**
     * Returns the paths of [FRAME_COUNT] frames taken at evenly spaced times (the middle of each
     * slice of the duration), scaled to [FRAME_WIDTH_PX] wide. Frames already in the cache are
     * returned as they are. Remote items and videos whose duration or frames can't be read give
     * an empty list; a frame that can't be decoded is left out.
     */
    suspend fun extractFilmstripFrames(video: VideoItem): List<String> = withContext(Dispatchers.IO) {
        if (video.isRemoteUrl) return@withContext emptyList()
        val dir = File(framesRoot, video.id)
        val cached = cachedFrames(dir)
        if (cached.isNotEmpty()) return@withContext cached

        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, Uri.parse(video.sourceUri))
            val durationMs = video.durationMs.takeIf { it > 0L }
                ?: retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                ?: 0L
            if (durationMs <= 0L) return@withContext emptyList()

            dir.mkdirs()
            (0 until FRAME_COUNT).mapNotNull { index ->
                val timeUs = durationMs * 1000L * (2 * index + 1) / (2 * FRAME_COUNT)
                val frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    ?: return@mapNotNull null
                val scaledHeight = maxOf(1, frame.height * FRAME_WIDTH_PX / maxOf(frame.width, 1))
                val scaled = Bitmap.createScaledBitmap(frame, FRAME_WIDTH_PX, scaledHeight, true)
                val file = File(dir, "frame_$index.jpg")
                file.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 80, it) }
                if (scaled !== frame) scaled.recycle()
                frame.recycle()
                file.absolutePath
            }
        } catch (e: Exception) {
            // A half-written set would be reused as the cache next time, so it is dropped.
            dir.deleteRecursively()
            emptyList()
        } finally {
            retriever.release()
        }
    }

    /** The frame files in [dir] ordered by their index, or an empty list. */
    private fun cachedFrames(dir: File): List<String> =
        dir.listFiles { file -> file.name.startsWith("frame_") && file.name.endsWith(".jpg") }
            .orEmpty()
            .sortedBy { it.name.removePrefix("frame_").removeSuffix(".jpg").toIntOrNull() ?: 0 }
            .map { it.absolutePath }

    private fun extensionOf(name: String): String =
        name.substringAfterLast('.', "").lowercase(Locale.US)

    private fun mimeTypeForExtension(extension: String): String? =
        REMOTE_MIME_TYPES[extension] ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)

    private companion object {
        const val FRAME_COUNT = 10
        const val FRAME_WIDTH_PX = 160

        /** The extensions a remote URL is recognised by; also tried first for local files. */
        val REMOTE_MIME_TYPES = mapOf(
            "mp4" to "video/mp4",
            "mov" to "video/quicktime",
            "webm" to "video/webm",
            "mkv" to "video/x-matroska",
            "m3u8" to "application/x-mpegURL",
            "mpd" to "application/dash+xml",
        )
    }
}
