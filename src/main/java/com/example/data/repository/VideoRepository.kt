/*
 * Connects callers to the video store and the media importer. Imported items are written to the
 * DAO as they arrive. Deletion reads the stored rows first, so the importer can then remove their
 * local files. The allVideos flow reflects whatever the DAO holds.
 */
package com.example.data.repository

import android.net.Uri
import com.example.data.db.VideoDao
import com.example.data.media.VideoImporter
import com.example.data.model.VideoItem
import kotlinx.coroutines.flow.Flow

class VideoRepository(
    private val videoDao: VideoDao,
    private val importer: VideoImporter,
) {
    val allVideos: Flow<List<VideoItem>> = videoDao.observeAllVideos()

    suspend fun importLocalUris(uris: List<Uri>, intoLockedAlbum: Boolean): List<VideoItem> {
        val imported = mutableListOf<VideoItem>()
        // A uri for which the importer returns null is skipped, so the result can be shorter than
        // the input.
        uris.forEach { uri ->
            val item = importer.importLocalUri(uri, intoLockedAlbum)
            if (item != null) {
                videoDao.insert(item)
                imported += item
            }
        }
        return imported
    }

    suspend fun importRemoteUrl(url: String, intoLockedAlbum: Boolean): VideoItem? {
        // A failed remote import returns null without writing anything.
        val item = importer.importRemoteUrl(url, intoLockedAlbum) ?: return null
        videoDao.insert(item)
        return item
    }

    suspend fun setFavorite(ids: List<String>, favorite: Boolean) {
        // An empty id list returns before any DAO call.
        if (ids.isEmpty()) return
        videoDao.updateFavorite(ids, favorite)
    }

    suspend fun setLocked(ids: List<String>, locked: Boolean) {
        if (ids.isEmpty()) return
        videoDao.updateLocked(ids, locked)
    }

    suspend fun updateLastPosition(id: String, positionMs: Long) {
        videoDao.updateLastPosition(id, positionMs)
    }

    suspend fun updateMetadataIfMissing(
        id: String,
        durationMs: Long,
        width: Int,
        height: Int,
    ) {
        val current = videoDao.getById(id) ?: return
        // Only fill in values that are not yet known for the stored item.
        val mergedDuration = if (current.durationMs <= 0L && durationMs > 0L) durationMs else current.durationMs
        val mergedWidth = if (current.width <= 0 && width > 0) width else current.width
        val mergedHeight = if (current.height <= 0 && height > 0) height else current.height
        // When no field changed, the database write is skipped.
        if (
            mergedDuration == current.durationMs &&
            mergedWidth == current.width &&
            mergedHeight == current.height
        ) return
        videoDao.updateDimensionsAndDuration(id, mergedDuration, mergedWidth, mergedHeight)
    }

    suspend fun deleteVideos(ids: List<String>) {
        if (ids.isEmpty()) return
        // The rows are read before deleteByIds so their data is still available for
        // deleteLocalAssets.
        val videos = videoDao.getByIds(ids)
        videoDao.deleteByIds(ids)
        importer.deleteLocalAssets(videos)
    }

    suspend fun getFilmstripFrames(video: VideoItem): List<String> = importer.extractFilmstripFrames(video)
}
