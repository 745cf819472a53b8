/*
 * Exposes viewModel.submitPinEntry as a (String) -> Unit callback and passes the entered string
 * unchanged.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class SubmitPinEntryHandler(private val viewModel: GalleryViewModel) : (String) -> Unit {
    override fun invoke(pin: String) {
        viewModel.submitPinEntry(pin)
    }
}
