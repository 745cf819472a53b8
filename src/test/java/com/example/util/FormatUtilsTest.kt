/*
 * The display rules of FormatUtils, one test per formatter family, each including the text used
 * for an unknown (0) value.
 */
package com.example.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FormatUtilsTest {

    @Test
    fun formatDuration_minutesBelowAnHourHoursFromThere() {
        // Zero and negative durations both show as 0:00.
        assertEquals("0:00", FormatUtils.formatDuration(0L))
        assertEquals("0:00", FormatUtils.formatDuration(-500L))
        // 75,999 ms is 75 whole seconds, because the fraction is dropped, not rounded, giving 1
        // min 15 s.
        assertEquals("1:15", FormatUtils.formatDuration(75_999L))
        assertEquals("59:59", FormatUtils.formatDuration(3_599_000L))
        // 3,725,000 ms is 3,725 s, or 1 h 2 min 5 s; once hours appear, the minutes take two
        // digits.
        assertEquals("1:02:05", FormatUtils.formatDuration(3_725_000L))
    }

    @Test
    fun formatMimeLabel_namesContainersAndStreams() {
        assertEquals("Unknown", FormatUtils.formatMimeLabel(""))
        assertEquals("MP4", FormatUtils.formatMimeLabel("video/mp4"))
        assertEquals("MOV", FormatUtils.formatMimeLabel("video/quicktime"))
        assertEquals("MKV", FormatUtils.formatMimeLabel("video/x-matroska"))
        assertEquals("HLS", FormatUtils.formatMimeLabel("application/x-mpegURL"))
        assertEquals("DASH", FormatUtils.formatMimeLabel("application/dash+xml"))
        assertEquals("FLV", FormatUtils.formatMimeLabel("video/x-flv"))
    }

    @Test
    fun resolutionAndAspectRatio() {
        assertEquals("1920 × 1080", FormatUtils.formatResolution(1920, 1080))
        assertEquals("Unknown", FormatUtils.formatResolution(0, 1080))
        // 1920 and 1080 share a factor of 120, giving 16:9; swapping them gives 9:16, so portrait
        // sizes keep their order.
        assertEquals("16:9", FormatUtils.formatAspectRatio(1920, 1080))
        assertEquals("9:16", FormatUtils.formatAspectRatio(1080, 1920))
        // Terms that stay large after reducing are shown as a decimal ratio.
        assertEquals("1.78:1", FormatUtils.formatAspectRatio(1366, 768))
        // A zero height gives N/A here, while a zero width in formatResolution gives Unknown.
        assertEquals("N/A", FormatUtils.formatAspectRatio(1280, 0))
    }

    @Test
    fun formatFileSize_stepsOf1024() {
        assertEquals("Unknown", FormatUtils.formatFileSize(0L))
        assertEquals("512 B", FormatUtils.formatFileSize(512L))
        // 1,536 / 1,024 = 1.5 KB, and 1,572,864 is 1.5 × 1,024², so 1.5 MB; byte counts show no
        // decimal.
        assertEquals("1.5 KB", FormatUtils.formatFileSize(1536L))
        assertEquals("1.5 MB", FormatUtils.formatFileSize(1_572_864L))
        // 2 TiB stays in GB as 2048.0, so GB is the largest unit used.
        assertEquals("2048.0 GB", FormatUtils.formatFileSize(2048L * 1024 * 1024 * 1024))
    }

    @Test
    fun formatDateAdded_unknownOrDate() {
        assertEquals("Unknown", FormatUtils.formatDateAdded(0L))
        // 2024-06-15 12:00 UTC is 15 June in every time zone.
        assertTrue(FormatUtils.formatDateAdded(1_718_452_800_000L).contains("2024"))
    }
}
