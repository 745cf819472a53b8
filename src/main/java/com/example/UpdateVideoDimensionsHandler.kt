/*
 * Forwards path, duration, width and height, in that order, to
 * viewModel.updateVideoDimensionsIfNeeded as a four-argument callback.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class UpdateVideoDimensionsHandler(private val viewModel: GalleryViewModel) : (String, Long, Int, Int) -> Unit {
    override fun invoke(path: String, duration: Long, width: Int, height: Int) {
        viewModel.updateVideoDimensionsIfNeeded(path, duration, width, height)
    }
}
