/*
 * Suspends for 2400 ms and then clears the view model's toast, but only if a toast was showing
 * when the function was called.
 */
package com.example

import androidx.compose.runtime.State
import com.example.ui.viewmodel.GalleryUiState
import com.example.ui.viewmodel.GalleryViewModel
import kotlinx.coroutines.delay

suspend fun clearToastAfterDelay(viewModel: GalleryViewModel, uiState: State<GalleryUiState>) {
    if (uiState.value.statusToast != null) {
        delay(2400L)
        viewModel.clearToast()
    }
}
