/*
 * Pin-menu (Boolean) -> Unit callback that passes the flag straight to
 * viewModel.setRequirePinToUnlockPlayer.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class PinMenuRequirePinHandler(private val viewModel: GalleryViewModel) : (Boolean) -> Unit {
    override fun invoke(required: Boolean) {
        viewModel.setRequirePinToUnlockPlayer(required)
    }
}
