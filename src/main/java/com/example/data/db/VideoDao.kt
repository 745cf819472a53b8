/*
 * Room access to the videos table. The list is observed as a Flow ordered newest first, so every
 * write below reaches the gallery without a reload. Batch updates and deletes take a list of ids.
 */
package com.example.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.VideoItem
import kotlinx.coroutines.flow.Flow

@Dao
interface VideoDao {

    @Query("SELECT * FROM videos ORDER BY addedAtMs DESC")
    fun observeAllVideos(): Flow<List<VideoItem>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(video: VideoItem)

    @Query("UPDATE videos SET isFavorite = :favorite WHERE id IN (:ids)")
    suspend fun updateFavorite(ids: List<String>, favorite: Boolean)

    @Query("UPDATE videos SET isLocked = :locked WHERE id IN (:ids)")
    suspend fun updateLocked(ids: List<String>, locked: Boolean)

    @Query("UPDATE videos SET lastPositionMs = :positionMs WHERE id = :id")
    suspend fun updateLastPosition(id: String, positionMs: Long)

    @Query("SELECT * FROM videos WHERE id = :id")
    suspend fun getById(id: String): VideoItem?

    @Query("SELECT * FROM videos WHERE id IN (:ids)")
    suspend fun getByIds(ids: List<String>): List<VideoItem>

    @Query("UPDATE videos SET durationMs = :durationMs, width = :width, height = :height WHERE id = :id")
    suspend fun updateDimensionsAndDuration(id: String, durationMs: Long, width: Int, height: Int)

    @Query("DELETE FROM videos WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)
}
