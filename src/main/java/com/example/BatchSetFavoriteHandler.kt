/*
 * Exposes viewModel.batchSetFavorite as a (Boolean) -> Unit callback, passing the flag through
 * unchanged.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class BatchSetFavoriteHandler(private val viewModel: GalleryViewModel) : (Boolean) -> Unit {
    override fun invoke(favorite: Boolean) {
        viewModel.batchSetFavorite(favorite)
    }
}
