/*
 * Acts as the cleanup result of a Compose DisposableEffect: when the effect leaves composition, it
 * removes the given picture-in-picture listener from the activity.
 */
package com.example

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer

class PictureInPictureListenerDisposable(
    private val activity: MainActivity,
    private val listener: Consumer<PictureInPictureModeChangedInfo>,
) : DisposableEffectResult {
    override fun dispose() {
        activity.removeOnPictureInPictureModeChangedListener(listener)
    }
}
