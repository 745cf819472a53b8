/*
 * Draws a modal sheet over a dark scrim that shows one video's properties and offers favorite,
 * lock and delete actions. The sheet keeps no state of its own: every label, icon and accent is
 * derived from the passed VideoItem, and each action only calls back to the owner, so the sheet
 * redraws when a new VideoItem comes in. The sheet can be closed by the back key, by a tap on the
 * scrim, by the close button, or by the delete capsule. DetailRow lays out each label and value
 * pair in the properties panel.
 */
package com.example.ui.player

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.data.model.VideoItem
import com.example.ui.components.LiquidGlassCapsule
import com.example.ui.components.LiquidGlassIconButton
import com.example.ui.components.LiquidGlassSurface
import com.example.ui.theme.LocalGlassTokens
import com.example.ui.theme.tabularTimestampStyle
import com.example.util.FormatUtils

/**
 * Liquid glass modal bottom sheet presenting video diagnostics and controls.
 */
@Composable
fun VideoDetailsSheet(
    video: VideoItem,
    onToggleFavorite: () -> Unit,
    onToggleLocked: () -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Glass colour tokens are read once from the composition local and shared by every text,
    // divider and accent below, so a theme change restyles the whole sheet at once.
    val tokens = LocalGlassTokens.current

    // The system back action calls onDismiss, the same callback the scrim tap and the close button
    // use.
    BackHandler(onBack = onDismiss)

    // Scrim
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.62f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onDismiss
            )
            .navigationBarsPadding()
            .padding(16.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        // This clickable uses an empty handler and no indication, so it takes in taps on the sheet
        // itself. Without it, those taps would reach the scrim's clickable and close the sheet.
        // The width is capped at 480dp, then it fills what is left. On a 400dp-wide screen the
        // scrim's 16dp padding on each side leaves 368dp, while a tablet still gets 480dp. The
        // scrim aligns the sheet to the bottom centre, above the navigation bar inset.
        LiquidGlassSurface(
            shape = RoundedCornerShape(30.dp),
            elevated = true,
            modifier = Modifier
                .widthIn(max = 480.dp)
                .fillMaxWidth()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {}
                ),
            contentPadding = PaddingValues(20.dp)
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Sheet Header Row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The title column has weight 1f, so it takes only the width the fixed 38dp
                    // close button leaves. A long title then ends in an ellipsis and never pushes
                    // the button off the sheet.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "Video Details",
                            style = MaterialTheme.typography.titleLarge,
                            color = tokens.textPrimary
                        )
                        // The video title is kept to a single line so the header height stays the
                        // same for any title.
                        Text(
                            text = video.title,
                            style = MaterialTheme.typography.bodyMedium,
                            color = tokens.textSecondary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    // The test tag gives UI tests a stable handle for closing the sheet.
                    LiquidGlassIconButton(
                        icon = Icons.Outlined.Close,
                        contentDescription = "Close Details",
                        onClick = onDismiss,
                        size = 38.dp,
                        iconSize = 18.dp,
                        modifier = Modifier.testTag("close_video_details_button")
                    )
                }

                // Diagnostic Key Value Rows
                LiquidGlassSurface(
                    shape = RoundedCornerShape(20.dp),
                    contentPadding = PaddingValues(14.dp)
                ) {
                    // The rows are separated by dividers in the token divider colour, with 10dp
                    // spacing, inside an inner glass panel.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // The format label comes from the MIME type alone, not from the file name.
                        DetailRow("Format", FormatUtils.formatMimeLabel(video.mimeType))
                        HorizontalDivider(color = tokens.glassDivider)
                        // Any duration that is not positive, zero or negative, shows the text
                        // "Stream" instead of a formatted time. For example, durationMs of 0 gives
                        // "Stream", while any positive value is passed to formatDuration.
                        DetailRow(
                            "Duration",
                            if (video.durationMs > 0) FormatUtils.formatDuration(video.durationMs) else "Stream",
                            isTabular = true
                        )
                        HorizontalDivider(color = tokens.glassDivider)
                        // Resolution and aspect ratio are both computed from the same width and
                        // height. The aspect ratio follows in parentheses after the resolution.
                        DetailRow(
                            "Resolution",
                            "${FormatUtils.formatResolution(video.width, video.height)} (${FormatUtils.formatAspectRatio(video.width, video.height)})",
                            isTabular = true
                        )
                        HorizontalDivider(color = tokens.glassDivider)
                        // Size, duration and resolution set isTabular, so their values use
                        // tabularTimestampStyle instead of bodyMedium.
                        DetailRow(
                            "Size",
                            FormatUtils.formatFileSize(video.fileSizeBytes),
                            isTabular = true
                        )
                        HorizontalDivider(color = tokens.glassDivider)
                        DetailRow(
                            "Added",
                            FormatUtils.formatDateAdded(video.addedAtMs)
                        )
                        HorizontalDivider(color = tokens.glassDivider)
                        // The raw sourceUri is shown only for remote URLs. Local items always show
                        // a fixed text, so their device path never appears here.
                        DetailRow(
                            "Source",
                            if (video.isRemoteUrl) video.sourceUri else "Stored privately on device"
                        )
                    }
                }

                // Action Toggles Row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Favorite Toggle
                    LiquidGlassCapsule(
                        tintColor = if (video.isFavorite) tokens.accentRose else null,
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 12.dp),
                        onClick = onToggleFavorite
                    ) {
                        // The icon and label are grouped in a row that is centred in the capsule.
                        // Each capsule has weight 1f, so the favorite and lock capsules split the
                        // width left by the unweighted delete capsule evenly.
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.align(Alignment.Center)
                        ) {
                            // When the item is a favorite, the icon, text and capsule accent all
                            // switch to accentRose. When it is not, the capsule accent is null and
                            // the content uses textPrimary.
                            Icon(
                                imageVector = if (video.isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                                contentDescription = null,
                                modifier = Modifier.size(17.dp),
                                tint = if (video.isFavorite) tokens.accentRose else tokens.textPrimary
                            )
                            Spacer(Modifier.width(6.dp))
                            Text(
                                text = if (video.isFavorite) "Favorited" else "Favorite",
                                style = MaterialTheme.typography.labelMedium,
                                color = if (video.isFavorite) tokens.accentRose else tokens.textPrimary
                            )
                        }
                    }

                    // Lock Toggle
                    LiquidGlassCapsule(
                        tintColor = if (video.isLocked) tokens.accentAmber else null,
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 12.dp),
                        onClick = onToggleLocked
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.align(Alignment.Center)
                        ) {
                            // The icon shows the action a tap will take. A locked item shows the
                            // open-lock icon, and an unlocked item shows the closed lock.
                            Icon(
                                imageVector = if (video.isLocked) Icons.Outlined.LockOpen else Icons.Outlined.Lock,
                                contentDescription = null,
                                modifier = Modifier.size(17.dp),
                                tint = if (video.isLocked) tokens.accentAmber else tokens.textPrimary
                            )
                            Spacer(Modifier.width(6.dp))
                            // The label also names the next action, with the accentAmber accent
                            // used only while the item is locked. The label strings appear exactly
                            // as written.
                            Text(
                                text = if (video.isLocked) "Unlock" else "Move Lock",
                                style = MaterialTheme.typography.labelMedium,
                                color = if (video.isLocked) tokens.accentAmber else tokens.textPrimary
                            )
                        }
                    }

                    // Delete Button
                    LiquidGlassCapsule(
                        tintColor = tokens.accentRose,
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 12.dp),
                        onClick = {
                            onDismiss()
                            onDelete()
                        }
                    ) {
                        // The delete capsule gets no weight, so its width is set by the 18dp icon
                        // and its 14dp horizontal padding. Its click handler calls onDismiss first
                        // and then onDelete, both within the same tap. Because this icon is the
                        // only content, it carries the content description for the capsule.
                        Icon(
                            imageVector = Icons.Outlined.DeleteOutline,
                            contentDescription = "Delete Video",
                            modifier = Modifier
                                .size(18.dp)
                                .align(Alignment.Center),
                            tint = tokens.accentRose
                        )
                    }
                }
            }
        }
    }
}

/**
 * DetailRow draws one label in secondary text on the left and one value in primary text on the
 * right. isTabular picks the value style and defaults to false.
 */
@Composable
private fun DetailRow(
    label: String,
    value: String,
    isTabular: Boolean = false
) {
    // The tokens are read again here because DetailRow is its own composable, with no access to
    // the caller's local value.
    val tokens = LocalGlassTokens.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label is measured first, so it always keeps its full width. Only the value can be
        // shortened.
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = tokens.textSecondary
        )
        // The spacer keeps at least 12dp between the label and the value, even when the value
        // would otherwise reach the label.
        Spacer(Modifier.width(12.dp))
        // The value gets only the width left after the label and the spacer, and stays on one
        // line. A long entry, such as a remote URL in the Source row, ends with an ellipsis
        // instead of wrapping.
        Text(
            text = value,
            style = if (isTabular) tabularTimestampStyle
            else MaterialTheme.typography.bodyMedium,
            color = tokens.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
