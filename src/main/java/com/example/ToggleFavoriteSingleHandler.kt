/*
 * Exposes viewModel.toggleFavoriteSingle as a (VideoItem) -> Unit callback that acts on one item,
 * unlike BatchSetFavoriteHandler.
 */
package com.example

import com.example.data.model.VideoItem
import com.example.ui.viewmodel.GalleryViewModel

internal class ToggleFavoriteSingleHandler(private val viewModel: GalleryViewModel) : (VideoItem) -> Unit {
    override fun invoke(item: VideoItem) {
        viewModel.toggleFavoriteSingle(item)
    }
}
