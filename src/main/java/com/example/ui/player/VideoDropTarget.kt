/*
 * Turns drag-and-drop gestures on the player into either a list of dropped URIs or a single web
 * URL string, and keeps the shared drag-over flag in step so the screen can highlight. The
 * touch-lock state gates everything: while locked, entering never raises the flag and drops are
 * refused.
 */
package com.example.ui.player

import android.app.Activity
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.DragAndDropTarget
import androidx.compose.ui.draganddrop.toAndroidDragEvent

/**
 * Receives drag-and-drop events (file or URL) on the video player screen.
 */
class VideoDropTarget(
    private val activity: Activity,
    private val isTouchLocked: MutableState<Boolean>,
    private val isDragOver: MutableState<Boolean>,
    private val onDroppedUris: (List<Uri>) -> Unit,
    private val onDroppedUrlText: (String) -> Unit
) : DragAndDropTarget {
    override fun onEntered(event: DragAndDropEvent) {
        if (!isTouchLocked.value) isDragOver.value = true
    }

    override fun onExited(event: DragAndDropEvent) { isDragOver.value = false }
    override fun onEnded(event: DragAndDropEvent) { isDragOver.value = false }

    override fun onDrop(event: DragAndDropEvent): Boolean {
        isDragOver.value = false
        // The flag is cleared before this check so a locked drop never leaves the highlight on.
        if (isTouchLocked.value) return false
        // A file dragged from another app can be read only once this drop's permissions are taken.
        activity.requestDragAndDropPermissions(event.toAndroidDragEvent())
        val clip = event.toAndroidDragEvent().clipData ?: return false
        val uris = mutableListOf<Uri>()
        var urlText: String? = null
        // Every item adds its URI if it has one, but only the last http or https text is kept.
        for (i in 0 until clip.itemCount) {
            val item = clip.getItemAt(i)
            item.uri?.let { uris.add(it) }
            val text = item.text?.toString()?.trim()
            if (!text.isNullOrEmpty() && (text.startsWith("http://") || text.startsWith("https://"))) {
                urlText = text
            }
        }
        // URIs win over URL text when one drop carries both, and false reports the drop as
        // unhandled.
        return when {
            uris.isNotEmpty() -> { onDroppedUris(uris); true }
            urlText != null   -> { onDroppedUrlText(urlText); true }
            else              -> false
        }
    }
}
