/*
 * Pin-menu callback that forwards to viewModel.startChangePinFlow and takes no arguments.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class PinMenuChangePinHandler(private val viewModel: GalleryViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.startChangePinFlow()
    }
}
