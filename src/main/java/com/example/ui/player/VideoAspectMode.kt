/*
 * Lists three video aspect choices, each paired with a short text label.
 */
package com.example.ui.player

enum class VideoAspectMode(
    val label: String,
) {
    FIT("Fit"),
    FILL("Fill"),
    RATIO_16_9("16:9"),
}
