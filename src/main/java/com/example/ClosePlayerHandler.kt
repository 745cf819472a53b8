/*
 * Exposes viewModel.closePlayer as a no-argument () -> Unit callback.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class ClosePlayerHandler(private val viewModel: GalleryViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closePlayer()
    }
}
