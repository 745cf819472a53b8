/*
 * Exposes viewModel.startCreatePinFlow as a no-argument () -> Unit callback.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class StartCreatePinFlowHandler(private val viewModel: GalleryViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.startCreatePinFlow()
    }
}
