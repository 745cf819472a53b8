/*
 * Pin-menu callback making the same viewModel.lockAlbumNow call as LockAlbumNowHandler.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class PinMenuLockAlbumHandler(private val viewModel: GalleryViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.lockAlbumNow()
    }
}
