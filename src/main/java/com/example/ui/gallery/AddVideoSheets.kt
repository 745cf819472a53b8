/*
 * Draws two bottom-anchored modal sheets for adding videos. One is a menu of three import choices,
 * and the other is a URL entry form. Both share the same scaffold: a full-screen dimmed scrim that
 * dismisses on tap or system back, with a glass card on top that absorbs its own taps. The menu
 * only forwards each choice to a caller-supplied callback. The URL sheet holds the typed text in
 * local state and passes it out through onAddUrl, together with a flag that tells "save" from
 * "save and play".
 */
package com.example.ui.gallery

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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.ContentPaste
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.ui.components.LiquidGlassCapsule
import com.example.ui.components.LiquidGlassIconButton
import com.example.ui.components.LiquidGlassSurface
import com.example.ui.theme.LocalGlassTokens

/**
 * Presents the import menu and keeps no state of its own. Every row forwards to one callback, and
 * tapping the scrim, pressing back or using the close button all call onDismiss, so the caller
 * decides whether this sheet stays in composition.
 */
@Composable
fun AddVideoSheet(
    onPickPhotos: () -> Unit,
    onBrowseFiles: () -> Unit,
    onPasteUrl: () -> Unit,
    onDismiss: () -> Unit,
) {
    val tokens = LocalGlassTokens.current
    // Routes system back to onDismiss for as long as this sheet is composed, so back closes the
    // menu instead of the screen beneath it.
    BackHandler(onBack = onDismiss)

    // The background is applied before the padding, so the scrim covers the whole screen while the
    // card is inset by the navigation bar plus 16dp. The clickable also sits before the padding,
    // so taps in that inset margin still dismiss. The scrim alpha is 0.58 in dark themes and 0.28
    // in light ones.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = if (tokens.isDark) 0.58f else 0.28f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDismiss)
            .navigationBarsPadding()
            .padding(16.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // widthIn(max = 480.dp) placed before fillMaxWidth caps the stretch. On a 360dp-wide
        // screen the card gets 360 − 2×16 = 328dp, while on a tablet it stops at 480dp and stays
        // centred by BottomCenter.
        LiquidGlassSurface(
            shape = RoundedCornerShape(30.dp),
            elevated = true,
            modifier = Modifier
                .widthIn(max = 480.dp)
                .fillMaxWidth()
                // Swallows taps so they don't reach the dismissing scrim behind the sheet.
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {}),
            contentPadding = PaddingValues(20.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // SpaceBetween pushes the title block to the left edge and the close button to the
                // right edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Column {
                        Text("Add Videos", style = MaterialTheme.typography.titleLarge, color = tokens.textPrimary)
                        Text(
                            text = "MP4, MOV, WebM, HLS or drag & drop files",
                            style = MaterialTheme.typography.bodyMedium,
                            color = tokens.textSecondary,
                        )
                    }
                    LiquidGlassIconButton(
                        icon = Icons.Outlined.Close,
                        contentDescription = "Close Add Video Menu",
                        onClick = onDismiss,
                        size = 38.dp,
                        iconSize = 18.dp,
                    )
                }

                // Each testTag gives UI tests a fixed handle on a row, independent of its visible
                // wording.
                AddOptionCard(
                    icon = Icons.Outlined.PhotoLibrary,
                    title = "Pick from Photos Gallery",
                    subtitle = "Select videos directly from your phone library",
                    accent = tokens.accentBlue,
                    testTag = "add_pick_photos_button",
                    onClick = onPickPhotos,
                )
                AddOptionCard(
                    icon = Icons.Outlined.FolderOpen,
                    title = "Browse Device Files",
                    subtitle = "Import MP4, MOV, WebM, or MKV files",
                    accent = tokens.accentCyan,
                    testTag = "add_browse_files_button",
                    onClick = onBrowseFiles,
                )
                AddOptionCard(
                    icon = Icons.Outlined.Link,
                    title = "Paste Video or Stream URL",
                    subtitle = "Direct MP4, MOV, WebM, or HLS (.m3u8) link",
                    accent = tokens.accentRose,
                    testTag = "add_paste_url_button",
                    onClick = onPasteUrl,
                )
            }
        }
    }
}

/**
 * Builds one tappable row for the menu: a tinted circular badge holding the icon, then a title and
 * subtitle. The whole surface handles the click.
 */
@Composable
private fun AddOptionCard(
    icon: ImageVector,
    title: String,
    subtitle: String,
    accent: Color,
    testTag: String,
    onClick: () -> Unit,
) {
    val tokens = LocalGlassTokens.current
    LiquidGlassSurface(
        onClick = onClick,
        shape = RoundedCornerShape(20.dp),
        modifier = Modifier
            .fillMaxWidth()
            .testTag(testTag),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 13.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            LiquidGlassSurface(
                shape = CircleShape,
                tintColor = accent,
                modifier = Modifier.size(42.dp),
            ) {
                // The icon is decorative (null description) because the title text next to it
                // already names the action for accessibility.
                Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(20.dp).align(Alignment.Center))
            }
            Spacer(Modifier.width(14.dp))
            // weight(1f) lets the text column take whatever width is left after the 42dp badge and
            // the 14dp spacer, so long subtitles wrap instead of pushing the row wider.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = tokens.textPrimary, style = MaterialTheme.typography.titleMedium)
                Text(subtitle, color = tokens.textSecondary, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/**
 * Collects a URL and hands it to onAddUrl. The Boolean argument is false from "Save to Gallery"
 * and true from "Add & Play". Neither button dismisses the sheet itself.
 */
@Composable
fun PasteUrlSheet(
    onAddUrl: (String, Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    val tokens = LocalGlassTokens.current
    val clipboardManager = LocalClipboardManager.current
    // The text lives only in this remember, so it starts empty each time the sheet enters
    // composition and is lost when it leaves.
    var urlText by remember { mutableStateOf("") }
    BackHandler(onBack = onDismiss)

    // imePadding comes before navigationBarsPadding so the card rises above the soft keyboard.
    // Because imePadding consumes the insets it applies, the bottom bar inset is not added a
    // second time while the keyboard is open.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = if (tokens.isDark) 0.58f else 0.28f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDismiss)
            .imePadding()
            .navigationBarsPadding()
            .padding(16.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // This is the same capped-width, tap-absorbing card as in AddVideoSheet. Without the empty
        // clickable, taps on the text field margins would fall through to the scrim and close the
        // sheet.
        LiquidGlassSurface(
            shape = RoundedCornerShape(30.dp),
            elevated = true,
            modifier = Modifier
                .widthIn(max = 480.dp)
                .fillMaxWidth()
                // Swallows taps so they don't reach the dismissing scrim behind the sheet.
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {}),
            contentPadding = PaddingValues(20.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Column {
                        Text("Stream or Video URL", style = MaterialTheme.typography.titleLarge, color = tokens.textPrimary)
                        Text(
                            text = "Supports direct MP4, MOV, WebM, HLS, and DASH",
                            style = MaterialTheme.typography.bodyMedium,
                            color = tokens.textSecondary,
                        )
                    }
                    LiquidGlassIconButton(
                        icon = Icons.Outlined.Close,
                        contentDescription = "Close URL Input",
                        onClick = onDismiss,
                        size = 38.dp,
                        iconSize = 18.dp,
                    )
                }

                // singleLine keeps Enter from inserting a newline, so the value stays a single
                // line of text.
                OutlinedTextField(
                    value = urlText,
                    onValueChange = { urlText = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("stream_url_input"),
                    placeholder = { Text("https://example.com/video.mp4", color = tokens.textSecondary.copy(alpha = 0.65f)) },
                    trailingIcon = {
                        LiquidGlassIconButton(
                            icon = Icons.Outlined.ContentPaste,
                            contentDescription = "Paste from clipboard",
                            onClick = {
                                clipboardManager.getText()?.let {
                                    urlText = it.text.trim()
                                }
                            },
                            modifier = Modifier.padding(end = 4.dp),
                            size = 36.dp,
                            iconSize = 16.dp,
                        )
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(18.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = tokens.textPrimary,
                        unfocusedTextColor = tokens.textPrimary,
                        cursorColor = tokens.accentBlue,
                        focusedBorderColor = tokens.accentBlue,
                        unfocusedBorderColor = tokens.glassDivider,
                    ),
                )

                // Both buttons take weight(1f), so they split the row equally after the 10dp gap
                // between them.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The isNotBlank guard makes a tap on empty or whitespace-only input do
                    // nothing, with no message shown. Any other text, surrounding spaces included,
                    // is passed through as it stands.
                    LiquidGlassCapsule(
                        onClick = { if (urlText.isNotBlank()) onAddUrl(urlText, false) },
                        modifier = Modifier
                            .weight(1f)
                            .testTag("add_url_only_button"),
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 13.dp),
                    ) {
                        Text("Save to Gallery", style = MaterialTheme.typography.labelLarge, color = tokens.textPrimary, modifier = Modifier.align(Alignment.Center))
                    }
                    // This is the same guard as the save button, differing only in the true flag
                    // and in the accent tint that marks it as the primary action.
                    LiquidGlassCapsule(
                        onClick = { if (urlText.isNotBlank()) onAddUrl(urlText, true) },
                        modifier = Modifier
                            .weight(1f)
                            .testTag("add_and_play_url_button"),
                        tintColor = tokens.accentBlue,
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 13.dp),
                    ) {
                        Row(modifier = Modifier.align(Alignment.Center), verticalAlignment = Alignment.CenterVertically) {
                            // The play icon has no description because the "Add & Play" label
                            // beside it already carries the meaning.
                            Icon(Icons.Outlined.PlayArrow, contentDescription = null, tint = tokens.accentBlue, modifier = Modifier.size(18.dp))
                            Spacer(Modifier.width(6.dp))
                            Text("Add & Play", style = MaterialTheme.typography.labelLarge, color = tokens.accentBlue)
                        }
                    }
                }
            }
        }
    }
}
