/*
 * Exposes viewModel.selectAllDisplayed as a no-argument () -> Unit callback.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class SelectAllDisplayedHandler(private val viewModel: GalleryViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.selectAllDisplayed()
    }
}
