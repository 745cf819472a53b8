/*
 * Exposes viewModel.lockAlbumNow as a no-argument () -> Unit callback.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class LockAlbumNowHandler(private val viewModel: GalleryViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.lockAlbumNow()
    }
}
