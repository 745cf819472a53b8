/*
 * Unregisters a lifecycle event observer from its owner on dispose, so the observer stops
 * receiving lifecycle events once the effect is gone.
 */
package com.example.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Removes the lifecycle observer on dispose.
 */
class LifecycleObserverEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
