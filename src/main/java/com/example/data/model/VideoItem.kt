/*
 * One video in the gallery, stored as a row of the videos table. A local import points sourceUri
 * at its private copy (a file:// URI); a remote item keeps the URL it was added with. Zero stands
 * for an unknown duration, size in pixels or file size.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "videos")
data class VideoItem(
    @PrimaryKey val id: String,
    val title: String,
    val sourceUri: String,
    val mimeType: String,
    val durationMs: Long,
    val width: Int,
    val height: Int,
    val fileSizeBytes: Long,
    val addedAtMs: Long,
    /** Where playback stopped last time, used to resume. */
    val lastPositionMs: Long,
    val isFavorite: Boolean,
    /** True for items in the Locked album, which are left out of Library and Favorites. */
    val isLocked: Boolean,
    /** True when sourceUri is an http(s) URL that is streamed rather than a private copy. */
    val isRemoteUrl: Boolean,
)
