/*
 * Exposes viewModel.openVideoInPlayer as a (VideoItem) -> Unit callback and passes the given item
 * unchanged.
 */
package com.example

import com.example.data.model.VideoItem
import com.example.ui.viewmodel.GalleryViewModel

internal class OpenVideoInPlayerHandler(private val viewModel: GalleryViewModel) : (VideoItem) -> Unit {
    override fun invoke(item: VideoItem) {
        viewModel.openVideoInPlayer(item)
    }
}
