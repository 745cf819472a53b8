/*
 * Exposes viewModel.dismissPinFlow as a no-argument () -> Unit callback.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class DismissPinFlowHandler(private val viewModel: GalleryViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissPinFlow()
    }
}
