/*
 * Draws a seek bar for media playback: a strip of cached frame thumbnails (or a placeholder bar
 * pattern when there are none), an accent tint up to the shown position, a dimmed remainder, a
 * white thumb, and time labels underneath. One fraction between 0 and 1 drives every visual. It
 * comes from playback progress normally, and from the pointer while a horizontal drag is active.
 * Taps and drags turn a pointer x into a fraction of the track width and then into milliseconds.
 * Seek calls always follow the order onSeekStart, then one or more onSeekTo, then onSeekEnd.
 */
package com.example.ui.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.ui.components.LiquidGlassSurface
import com.example.ui.theme.LocalGlassTokens
import com.example.ui.theme.tabularTimestampStyle
import com.example.util.FormatUtils
import java.io.File
import kotlin.math.roundToInt

/**
 * A horizontal filmstrip scrubber bar with a frame preview bubble at the
 * user's target seek position, a glass track, a thumb indicator and
 * position / remaining-time labels.
 *
 * @param currentPositionMs Current playback position in milliseconds.
 * @param durationMs        Total media duration in milliseconds.
 * @param filmstripFrames   List of local cached frame image file paths; may be empty.
 * @param onSeekStart       Callback executed when a tap or manual scrub starts.
 * @param onSeekTo          Callback executed on pointer drag/tap.
 * @param onSeekEnd         Callback executed when a tap or manual scrub ends.
 */
@Composable
fun FilmstripScrubber(
    currentPositionMs: Long,
    durationMs: Long,
    filmstripFrames: List<String>,
    onSeekStart: () -> Unit,
    onSeekTo: (Long) -> Unit,
    onSeekEnd: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Theme tokens supply the accent color for the played region.
    val tokens = LocalGlassTokens.current
    val density = LocalDensity.current

    // Becomes true only during a horizontal drag, never on a tap. This means the preview bubble
    // appears only while dragging.
    var isScrubbing by remember { mutableStateOf(false) }
    // The last drag fraction, kept between 0 and 1. It only affects the display while isScrubbing
    // is true.
    var scrubFraction by remember { mutableFloatStateOf(0f) }

    // A zero or negative duration, as in a live stream, gives 0 so the division never runs. For
    // example, 30000 of 120000 ms gives 0.25; positions past the end are clamped to 1.
    val playbackProgress = if (durationMs > 0L) {
        (currentPositionMs.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
    } else 0f

    // While scrubbing, the scrub position drives the display instead of playback
    val activeFraction = if (isScrubbing) scrubFraction else playbackProgress
    // The time shown in the bubble and the left label. With a 120000 ms duration and fraction 0.25
    // this is 30000 ms. A negative duration is treated as 0, so previewMs is never negative.
    val previewMs = (maxOf(durationMs, 0L) * activeFraction).toLong()

    Column(modifier = modifier.fillMaxWidth()) {
        // Timestamp pill & thumbnail preview bubble appearing on scrubbing
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .testTag("filmstrip_scrubber")
        ) {
            // Clamped to at least 1 px so the pixel math below stays finite if the layout has zero
            // width.
            val totalWidthPx = with(density) { maxWidth.toPx() }.coerceAtLeast(1f)
            val bubbleWidthDp = 104.dp
            // The bubble's width in pixels. It is used to center the bubble over the thumb.
            val bubbleWidthPx = with(density) { bubbleWidthDp.toPx() }
            val thumbCenterPx = (activeFraction * totalWidthPx).coerceIn(0f, totalWidthPx)
            // Centers the bubble on the thumb but keeps it inside the bar. For example, with a
            // 1000 px bar, a 312 px bubble and a thumb at 250 px, the offset is 94. A thumb at 50
            // px would give -106, which is clamped to 0. The largest offset is 688. If the bubble
            // is wider than the bar, the upper bound becomes 0.
            val bubbleOffsetPx = (thumbCenterPx - bubbleWidthPx / 2f)
                .coerceIn(0f, (totalWidthPx - bubbleWidthPx).coerceAtLeast(0f))
                .roundToInt()

            // Draw preview caption bubble pill floating just above the track bar scrubber thumb
            androidx.compose.animation.AnimatedVisibility(
                visible = isScrubbing && durationMs > 0L,
                modifier = Modifier.offset {
                    // The negative y lifts the bubble 78 dp above the top of the 48 dp box so it
                    // floats over the track.
                    IntOffset(x = bubbleOffsetPx, y = with(density) { (-78).dp.roundToPx() })
                },
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                LiquidGlassSurface(
                    modifier = Modifier.width(bubbleWidthDp),
                    shape = RoundedCornerShape(14.dp),
                    contentPadding = PaddingValues(4.dp),
                    elevated = true
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Pick the filmstrip frame matching the current fraction
                        if (filmstripFrames.isNotEmpty()) {
                            // Maps the fraction to a frame index. With 10 frames, 0.37 becomes
                            // index 3. A fraction of exactly 1 would give 10, so the clamp to
                            // lastIndex gives 9.
                            val frameIdx = (activeFraction * filmstripFrames.size).toInt()
                                .coerceIn(0, filmstripFrames.lastIndex)
                            AsyncImage(
                                model = File(filmstripFrames[frameIdx]),
                                contentDescription = "Scrub preview",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(48.dp)
                                    .clip(RoundedCornerShape(10.dp)),
                                contentScale = ContentScale.Crop
                            )
                            // This gap only exists when a preview image is shown above the time
                            // text.
                            Spacer(modifier = Modifier.height(3.dp))
                        }
                        Text(
                            text = FormatUtils.formatDuration(previewMs),
                            modifier = Modifier.padding(bottom = 2.dp),
                            color = Color.White,
                            style = tabularTimestampStyle.copy(
                                fontSize = 11.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        )
                    }
                }
            }

            // Base filmstrip track spanning the full width
            val strokeBrush = Brush.verticalGradient(
                colors = listOf(
                    Color.White.copy(alpha = 0.35f),
                    Color.White.copy(alpha = 0.08f)
                )
            )

            // The track box receives all pointer input, so fractions are measured against its own
            // width (size.width), not the outer bar.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(11.dp))
                    .background(Color.White.copy(alpha = 0.08f))
                    .border(1.dp, strokeBrush, RoundedCornerShape(11.dp))
                    .pointerInput(durationMs) {
                        // A tap fires the whole seek sequence at once and never sets isScrubbing,
                        // so the bubble stays hidden. Keying pointerInput on durationMs restarts
                        // this detector when the duration changes, so the check below sees the
                        // current value.
                        detectTapGestures { offset ->
                            if (durationMs > 0L) {
                                // For example, a tap at x = 450 on a 900 px track gives 0.5, which
                                // with a 120000 ms duration seeks to 60000 ms.
                                val percent = (offset.x / size.width).coerceIn(0f, 1f)
                                onSeekStart()
                                onSeekTo((durationMs * percent).toLong())
                                onSeekEnd()
                            }
                        }
                    }
                    .pointerInput(durationMs) {
                        // A drag begins with onDragStart, sends a seek on each horizontal move,
                        // and finishes with onDragEnd or onDragCancel. Both of those reset
                        // isScrubbing and, when onDragStart began a seek, report its end.
                        detectHorizontalDragGestures(
                            onDragStart = { offset ->
                                if (durationMs > 0L) {
                                    // Setting scrubFraction here makes the display jump to the
                                    // pointer at once, before the first move event arrives.
                                    isScrubbing = true
                                    scrubFraction = (offset.x / size.width).coerceIn(0f, 1f)
                                    onSeekStart()
                                    onSeekTo((scrubFraction * durationMs).toLong())
                                }
                            },
                            onDragEnd = {
                                isScrubbing = false
                                if (durationMs > 0L) onSeekEnd()
                            },
                            onDragCancel = {
                                isScrubbing = false
                                if (durationMs > 0L) onSeekEnd()
                            },
                            onHorizontalDrag = { change, _ ->
                                if (durationMs > 0L) {
                                    // Consuming the change keeps other gesture handlers from
                                    // acting on the same horizontal movement.
                                    change.consume()
                                    // The pointer can move past either end of the track, so the
                                    // fraction is clamped to stay between 0 and 1.
                                    scrubFraction = (change.position.x / size.width).coerceIn(0f, 1f)
                                    onSeekTo((scrubFraction * durationMs).toLong())
                                }
                            }
                        )
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // The filmstrip and the placeholder fill the same area. The tint and dim layers
                // below are drawn over either one.
                if (filmstripFrames.isNotEmpty()) {
                    // Draw real filmstrip thumbs
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each frame gets an equal share of the width through weight, so frame i
                        // covers the i-th slice of the timeline. This lines up with the index math
                        // used for the preview.
                        filmstripFrames.forEach { path ->
                            AsyncImage(
                                model = File(path),
                                contentDescription = null,
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxHeight(),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                } else {
                    // Placeholder bar pattern when there are no filmstrip frames
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        // The width is split into 36 equal columns, and each vertical line is
                        // drawn at the center of its column.
                        val stepX = size.width / 36f
                        for (i in 0 until 36) {
                            // (i * 7) % 5 repeats the values 0, 2, 4, 1, 3. Dividing by 4 and
                            // scaling gives height factors of 0.28, 0.46, 0.64, 0.37 and 0.55, so
                            // the bars form a fixed wave-like pattern.
                            val barHeight = size.height * (0.28f + ((i * 7) % 5 / 4f) * 0.36f)
                            // Each bar is centered vertically. Its end point, (height + barHeight)
                            // / 2, mirrors this start offset.
                            val trackYOffset = (size.height - barHeight) / 2f
                            drawLine(
                                color = Color.White.copy(alpha = 0.22f),
                                start = Offset((i * stepX) + stepX * 0.5f, trackYOffset),
                                end = Offset((i * stepX) + stepX * 0.5f, (size.height + barHeight) / 2f),
                                strokeWidth = 2.5f
                            )
                        }
                    }
                }

                // Accent highlight over the part up to the current position
                Box(
                    modifier = Modifier
                        .fillMaxWidth(activeFraction)
                        .fillMaxHeight()
                        .background(tokens.accentBlue.copy(alpha = 0.24f))
                )

                // Dim the region beyond the current position
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // This invisible spacer takes the same share of the width as the accent box,
                    // so the dark box starts at the shown position and weight makes it fill the
                    // rest.
                    Spacer(modifier = Modifier.fillMaxWidth(activeFraction))
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .background(Color.Black.copy(alpha = 0.34f))
                    )
                }
            }

            // White thumb indicator at the current position
            val thumbWidthDp = 4.dp
            // The thumb is a sibling of the track inside BoxWithConstraints, so its x is measured
            // from the bar's left edge. It is taller than the 40 dp track, so it sticks out above
            // and below.
            Box(
                modifier = Modifier
                    .offset {
                        // Subtracting 2 dp (half of the 4 dp thumb width) centers the thumb on
                        // thumbCenterPx.
                        IntOffset(
                            x = (thumbCenterPx - with(density) { 2.dp.toPx() }).roundToInt(),
                            y = 0
                        )
                    }
                    .width(thumbWidthDp)
                    .height(48.dp)
                    .shadow(8.dp, CircleShape, ambientColor = Color.White, spotColor = Color.White)
                    .clip(CircleShape)
                    .background(Color.White)
            )
        }

        Spacer(modifier = Modifier.height(6.dp))

        // Position and remaining-time labels underneath the filmstrip
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // This shows previewMs rather than currentPositionMs, so while dragging it follows the
            // pointer just like the bubble.
            Text(
                text = FormatUtils.formatDuration(previewMs),
                color = Color.White.copy(alpha = 0.92f),
                style = tabularTimestampStyle
            )

            // A positive duration shows the time left and the total. Otherwise a fixed live-stream
            // caption is shown.
            val remaining = if (durationMs > 0L) {
                // Clamped to zero so the label never shows a negative time left.
                val diffMs = maxOf(durationMs - previewMs, 0L)
                "-" + FormatUtils.formatDuration(diffMs) + " / " + FormatUtils.formatDuration(durationMs)
            } else {
                "LIVE / STREAM"
            }

            // The remaining-time label is dimmer than the position label, which sits at the
            // opposite end of the row because of SpaceBetween.
            Text(
                text = remaining,
                color = Color.White.copy(alpha = 0.72f),
                style = tabularTimestampStyle
            )
        }
    }
}
