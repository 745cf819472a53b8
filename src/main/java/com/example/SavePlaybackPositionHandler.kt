/*
 * Exposes viewModel.savePlaybackPosition as a (String, Long) -> Unit callback, forwarding the path
 * and the position in that order.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class SavePlaybackPositionHandler(private val viewModel: GalleryViewModel) : (String, Long) -> Unit {
    override fun invoke(path: String, position: Long) {
        viewModel.savePlaybackPosition(path, position)
    }
}
