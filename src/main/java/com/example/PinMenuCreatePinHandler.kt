/*
 * Pin-menu callback making the same viewModel.startCreatePinFlow call as
 * StartCreatePinFlowHandler.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class PinMenuCreatePinHandler(private val viewModel: GalleryViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.startCreatePinFlow()
    }
}
