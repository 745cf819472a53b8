/*
 * Wraps GalleryViewModel.selectTab as a (GalleryTab) -> Unit function value for use as a callback.
 */
package com.example

import com.example.ui.viewmodel.GalleryTab
import com.example.ui.viewmodel.GalleryViewModel

internal class SelectTabHandler(private val viewModel: GalleryViewModel) : (GalleryTab) -> Unit {
    override fun invoke(tab: GalleryTab) {
        viewModel.selectTab(tab)
    }
}
