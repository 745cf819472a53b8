/*
 * Clears the seek feedback text after 750 ms, and skips the wait when no text is shown.
 */
package com.example.ui.player

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun clearSeekFeedbackAfterDelay(seekFeedbackText: MutableState<String?>) {
    if (seekFeedbackText.value != null) {
        delay(750)
        seekFeedbackText.value = null
    }
}
