/*
 * Pin-menu callback that forwards to viewModel.startDisablePinFlow and takes no arguments.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class PinMenuDisablePinHandler(private val viewModel: GalleryViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.startDisablePinFlow()
    }
}
