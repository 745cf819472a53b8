/*
 * Turns a press-and-hold into an unlock: a coroutine in the caller's scope reports progress every
 * 16 ms, while this pointer loop waits for all pointers to lift and then stops it.
 */
package com.example.ui.player

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun AwaitPointerEventScope.holdToUnlockGesture(
    scope: CoroutineScope,
    onProgressChange: (Float) -> Unit,
    onUnlockTriggered: () -> Unit
) {
    awaitFirstDown(requireUnconsumed = false)
    var released = false
    val holdDurationMs = 1100L
    val progressStepMs = 16L
    // Advances the progress while the pointer stays down; unlocks once the full duration has passed.
    val progressJob = scope.launch {
        var elapsed = 0L
        // At 1100 ms with 16 ms steps the loop runs 69 times and reaches 1104 ms, so the last
        // fraction is clamped to 1.
        while (!released && elapsed < holdDurationMs) {
            delay(progressStepMs)
            elapsed += progressStepMs
            onProgressChange((elapsed.toFloat() / holdDurationMs).coerceIn(0f, 1f))
        }
        if (!released) onUnlockTriggered()
    }
    while (true) {
        val event = awaitPointerEvent()
        if (event.changes.none { it.pressed }) {
            released = true
            // Cancelling and then resetting to 0 means an early release leaves no progress shown
            // and triggers no unlock.
            progressJob.cancel()
            onProgressChange(0f)
            break
        }
    }
}
