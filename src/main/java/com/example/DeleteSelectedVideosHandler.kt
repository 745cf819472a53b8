/*
 * Exposes viewModel.deleteSelectedVideos as a no-argument () -> Unit callback.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class DeleteSelectedVideosHandler(private val viewModel: GalleryViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.deleteSelectedVideos()
    }
}
