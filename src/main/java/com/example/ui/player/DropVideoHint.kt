/*
 * Holds one reusable composable lambda that draws a white, title-styled drop hint.
 */
package com.example.ui.player

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Its BoxScope receiver means it can only be invoked inside a Box content scope.
 */
internal val dropVideoHintContent: @Composable BoxScope.() -> Unit = {
    Text(
        text = "Drop video or stream URL to play now",
        style = MaterialTheme.typography.titleMedium,
        color = Color.White
    )
}
