/*
 * Exposes viewModel.toggleVideoSelection as a (String) -> Unit callback and passes the video path
 * unchanged.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class ToggleVideoSelectionHandler(private val viewModel: GalleryViewModel) : (String) -> Unit {
    override fun invoke(path: String) {
        viewModel.toggleVideoSelection(path)
    }
}
