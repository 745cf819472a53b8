/*
 * Exposes viewModel.batchMoveToLocked as a (Boolean) -> Unit callback, passing the flag through
 * unchanged.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class BatchMoveToLockedHandler(private val viewModel: GalleryViewModel) : (Boolean) -> Unit {
    override fun invoke(locked: Boolean) {
        viewModel.batchMoveToLocked(locked)
    }
}
