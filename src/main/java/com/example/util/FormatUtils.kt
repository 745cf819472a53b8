/*
 * Turns the raw numbers and MIME types stored on a VideoItem into the short texts shown in the
 * player and the details sheet. Zero means "not known yet" for every stored value, so each
 * formatter has a readable text for it instead of printing a zero.
 */
package com.example.util

import java.text.DateFormat
import java.util.Date
import java.util.Locale

object FormatUtils {

    /**
     * m:ss below an hour, h:mm:ss from an hour on. For example, 75000 gives "1:15" and 3725000
     * gives "1:02:05". Zero and negative values give "0:00".
     */
    fun formatDuration(ms: Long): String {
        val totalSeconds = maxOf(ms, 0L) / 1000L
        val hours = totalSeconds / 3600L
        val minutes = (totalSeconds % 3600L) / 60L
        val seconds = totalSeconds % 60L
        return if (hours > 0L) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%d:%02d", minutes, seconds)
        }
    }

    /**
     * A short container name for a MIME type: QuickTime and Matroska give "MOV" and "MKV", the HLS
     * and DASH playlist types give "HLS" and "DASH", and any other type gives its subtype in
     * capitals without an "x-" prefix ("video/mp4" gives "MP4", "video/x-flv" gives "FLV"). An
     * empty type gives "Unknown".
     */
    fun formatMimeLabel(mime: String): String {
        val lower = mime.trim().lowercase(Locale.US)
        return when {
            lower.isEmpty() -> "Unknown"
            lower == "video/quicktime" -> "MOV"
            lower == "video/x-matroska" -> "MKV"
            lower.contains("mpegurl") -> "HLS"
            lower == "application/dash+xml" -> "DASH"
            else -> lower.substringAfter('/').removePrefix("x-").uppercase(Locale.US)
        }
    }

    /** "1920 × 1080"; "Unknown" while either side is not known. */
    fun formatResolution(w: Int, h: Int): String =
        if (w <= 0 || h <= 0) "Unknown" else "$w × $h"

    /**
     * The ratio reduced by the greatest common divisor, so 1920 × 1080 gives "16:9". When the
     * reduced terms are still large, as with 1366 × 768, a decimal ratio such as "1.78:1" is
     * shown instead. "N/A" while either side is not known.
     */
    fun formatAspectRatio(w: Int, h: Int): String {
        if (w <= 0 || h <= 0) return "N/A"
        val divisor = gcd(w, h)
        val rw = w / divisor
        val rh = h / divisor
        return if (rw <= 32 && rh <= 32) {
            "$rw:$rh"
        } else {
            String.format(Locale.US, "%.2f:1", w.toDouble() / h.toDouble())
        }
    }

    /**
     * Bytes below 1 KB, then KB, MB and GB (steps of 1024) with one decimal, for example
     * "1.5 MB". Zero gives "Unknown".
     */
    fun formatFileSize(bytes: Long): String {
        if (bytes <= 0L) return "Unknown"
        if (bytes < 1024L) return "$bytes B"
        val units = listOf("KB", "MB", "GB")
        var value = bytes / 1024.0
        var unitIndex = 0
        while (value >= 1024.0 && unitIndex < units.lastIndex) {
            value /= 1024.0
            unitIndex++
        }
        return String.format(Locale.US, "%.1f %s", value, units[unitIndex])
    }

    /** The import time as a medium date and short time in the device locale; zero gives "Unknown". */
    fun formatDateAdded(ms: Long): String {
        if (ms <= 0L) return "Unknown"
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(ms))
    }

    private tailrec fun gcd(a: Int, b: Int): Int = if (b == 0) a else gcd(b, a % b)
}
