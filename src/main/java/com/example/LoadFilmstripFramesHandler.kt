/*
 * Exposes viewModel.loadFilmstripFrames as a suspending function type, so callers need a
 * coroutine; the returned list passes through unchanged.
 */
package com.example

import com.example.data.model.VideoItem
import com.example.ui.viewmodel.GalleryViewModel

internal class LoadFilmstripFramesHandler(private val viewModel: GalleryViewModel) : suspend (VideoItem) -> List<String> {
    override suspend fun invoke(item: VideoItem): List<String> {
        return viewModel.loadFilmstripFrames(item)
    }
}
