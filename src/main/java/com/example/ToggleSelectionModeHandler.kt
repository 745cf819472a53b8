/*
 * Exposes viewModel.toggleSelectionMode as a no-argument () -> Unit callback.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class ToggleSelectionModeHandler(private val viewModel: GalleryViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.toggleSelectionMode()
    }
}
