/*
 * Draws a modal bottom sheet for passcode and private-album settings. It holds no state of its
 * own: the caller passes in the PIN, album and player-switch state plus callbacks, and every tap
 * is reported back through those callbacks. A full-screen dimmed backdrop closes the sheet on an
 * outside tap or on system back. The card on top absorbs its own taps, so only touches outside it
 * dismiss. Without a PIN the body offers only creation. With a PIN it offers change, removal and
 * the player-unlock switch, and while the album is unlocked it also offers an immediate re-lock
 * that closes the sheet as well.
 */
package com.example.ui.lock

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material.icons.outlined.NoEncryptionGmailerrorred
import androidx.compose.material.icons.outlined.PhonelinkLock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.ui.components.LiquidGlassCapsule
import com.example.ui.components.LiquidGlassIconButton
import com.example.ui.components.LiquidGlassSurface
import com.example.ui.theme.LocalGlassTokens

/**
 * Stateless entry point: what is shown depends only on the parameters, so the caller must
 * recompose with new values after handling a callback. When hasPinConfigured is false,
 * requirePinToUnlockPlayer, isLockedAlbumUnlocked, onChangePin, onDisablePin, onLockAlbumNow and
 * onToggleRequirePinOnPlayer are never read or invoked. lockedVideoCount is inserted into the
 * subtitle as given, with no clamping, so zero or a negative value appears literally.
 */
@Composable
fun LockSettingsSheet(
    hasPinConfigured: Boolean,
    isLockedAlbumUnlocked: Boolean,
    requirePinToUnlockPlayer: Boolean,
    lockedVideoCount: Int,
    onCreatePin: () -> Unit,
    onChangePin: () -> Unit,
    onDisablePin: () -> Unit,
    onLockAlbumNow: () -> Unit,
    onToggleRequirePinOnPlayer: (Boolean) -> Unit,
    onDismiss: () -> Unit
) {
    // Theme tokens from the composition local pick the backdrop strength through isDark and supply
    // every accent and text colour used below.
    val tokens = LocalGlassTokens.current

    // Handle system back button to close
    BackHandler { onDismiss() }

    // Backdrop overlay
    val interactionSource = remember { MutableInteractionSource() }
    
    // The backdrop's background and clickable come before navigationBarsPadding and the 16dp
    // padding, so the dimming and the tap-to-dismiss area cover the whole screen, including the
    // inset and margin. Only the card is pushed in from the edges and aligned to the bottom
    // centre. The alpha is 0.58 in dark mode and 0.28 in light, and indication = null suppresses
    // the ripple on the dim layer.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = if (tokens.isDark) 0.58f else 0.28f))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onDismiss
            )
            .navigationBarsPadding()
            .padding(16.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Main sheet card floating over background
        LiquidGlassSurface(
            modifier = Modifier
                .widthIn(max = 480.dp)
                .fillMaxWidth()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    // Prevent closing when clicking inside the card
                },
            shape = RoundedCornerShape(30.dp),
            elevated = true,
            contentPadding = PaddingValues(20.dp)
        ) {
            // The 14dp spacing applies only between children that are actually present, so hiding
            // the toggle or the re-lock button leaves no empty gap.
            Column(
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Header Row with close button
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The badge colour and glyph both follow hasPinConfigured. With a PIN they are
                    // accentBlue and a closed lock; without one they are accentAmber and an open
                    // lock.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        val headerColor = if (hasPinConfigured) tokens.accentBlue else tokens.accentAmber
                        val icon = if (hasPinConfigured) Icons.Outlined.Lock else Icons.Outlined.LockOpen
                        
                        // The 38dp circle matches the 38dp close button on the other end of the
                        // header, so both sides of the row have the same height.
                        LiquidGlassSurface(
                            modifier = Modifier.size(38.dp),
                            shape = CircleShape,
                            tintColor = headerColor
                        ) {
                            // The icon is decorative, so it has a null contentDescription; the
                            // title and status text beside it carry the meaning. align centres the
                            // 18dp glyph inside the 38dp circle.
                            Icon(
                                imageVector = icon,
                                contentDescription = null,
                                tint = headerColor,
                                modifier = Modifier
                                    .size(18.dp)
                                    .align(Alignment.Center)
                            )
                        }
                        // A 12dp gap separates the badge from the two-line title block.
                        Spacer(Modifier.width(12.dp))
                        Column {
                            Text(
                                text = "Lock & Privacy",
                                style = MaterialTheme.typography.titleLarge,
                                color = tokens.textPrimary
                            )
                            // The status line embeds the count directly. For example, with a PIN
                            // and 3 videos it reads "4-digit passcode active • 3 locked"; without
                            // a PIN it reads "No passcode set • 3 in Locked tab".
                            Text(
                                text = if (hasPinConfigured) {
                                    "4-digit passcode active • $lockedVideoCount locked"
                                } else {
                                    "No passcode set • $lockedVideoCount in Locked tab"
                                },
                                style = MaterialTheme.typography.labelMedium,
                                color = tokens.textSecondary
                            )
                        }
                    }

                    // The close button calls the same onDismiss as the backdrop tap and system
                    // back, so all three ways out behave the same. The test tag lets UI tests find
                    // the button.
                    LiquidGlassIconButton(
                        icon = Icons.Outlined.Close,
                        contentDescription = "Close Lock Settings",
                        onClick = onDismiss,
                        modifier = Modifier.testTag("close_lock_settings_button"),
                        size = 38.dp,
                        iconSize = 18.dp
                    )
                }

                // Passcode Configure / Status Actions
                if (!hasPinConfigured) {
                    // Action: Create PIN
                    LiquidGlassCapsule(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("create_pin_button"),
                        tintColor = tokens.accentBlue,
                        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 14.dp),
                        onClick = onCreatePin
                    ) {
                        // The row fills the full-width capsule and centres its children, so the
                        // key icon and label sit together in the middle rather than at the start.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The icon and label share accentBlue with the capsule tint, so the
                            // whole create action reads as one coloured control.
                            Icon(
                                imageVector = Icons.Outlined.Key,
                                contentDescription = null,
                                tint = tokens.accentBlue,
                                modifier = Modifier.size(20.dp)
                            )
                            Spacer(Modifier.width(10.dp))
                            Text(
                                text = "Create 4-Digit Passcode",
                                style = MaterialTheme.typography.labelLarge,
                                color = tokens.accentBlue
                            )
                        }
                    }
                } else {
                    // Action: Change or Disable PIN
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Both capsules use weight(1f), so they split whatever width remains after
                        // the 10dp gap equally. For example, 430dp left after the gap gives each
                        // one 215dp. Top alignment keeps them level if one label wraps.
                        LiquidGlassCapsule(
                            modifier = Modifier
                                .weight(1f)
                                .testTag("change_pin_button"),
                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 13.dp),
                            onClick = onChangePin
                        ) {
                            // The row centres the key icon and "Change PIN" inside its half-width
                            // capsule.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // This capsule passes no tint, and its icon and label use the
                                // neutral textPrimary, which sets it apart from the rose removal
                                // action next to it.
                                Icon(
                                    imageVector = Icons.Outlined.Key,
                                    contentDescription = null,
                                    tint = tokens.textPrimary,
                                    modifier = Modifier.size(18.dp)
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    text = "Change PIN",
                                    style = MaterialTheme.typography.labelLarge,
                                    color = tokens.textPrimary
                                )
                            }
                        }

                        // Removal calls onDisablePin straight from the tap. The sheet shows no
                        // confirmation step itself and does not close, so any follow-up is up to
                        // the caller.
                        LiquidGlassCapsule(
                            modifier = Modifier
                                .weight(1f)
                                .testTag("disable_pin_button"),
                            tintColor = tokens.accentRose,
                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 13.dp),
                            onClick = onDisablePin
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The rose icon and label match the capsule tint, which marks this
                                // as the destructive choice.
                                Icon(
                                    imageVector = Icons.Outlined.NoEncryptionGmailerrorred,
                                    contentDescription = null,
                                    tint = tokens.accentRose,
                                    modifier = Modifier.size(18.dp)
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    text = "Remove PIN",
                                    style = MaterialTheme.typography.labelLarge,
                                    color = tokens.accentRose
                                )
                            }
                        }
                    }

                    // Require PIN on Player unlock toggle
                    LiquidGlassSurface(
                        shape = RoundedCornerShape(20.dp),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
                    ) {
                        // This toggle is rendered only inside the PIN branch, so the switch cannot
                        // be reached until a passcode exists.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) gives the text group all the width left after the spacer
                            // and switch. Long labels wrap instead of pushing the switch off the
                            // card.
                            Row(
                                modifier = Modifier.weight(1f),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    imageVector = Icons.Outlined.PhonelinkLock,
                                    contentDescription = null,
                                    tint = tokens.accentBlue,
                                    modifier = Modifier.size(20.dp)
                                )
                                Spacer(Modifier.width(12.dp))
                                // Stacks the switch's title above its explanatory line.
                                Column {
                                    Text(
                                        text = "Require PIN for Player Unlock",
                                        style = MaterialTheme.typography.labelLarge,
                                        color = tokens.textPrimary
                                    )
                                    // This description is plain text; the unlock flow it describes
                                    // is not wired up here.
                                    Text(
                                        text = "Ask for your 4-digit PIN after Hold-to-Unlock",
                                        style = MaterialTheme.typography.bodyMedium,
                                        color = tokens.textSecondary
                                    )
                                }
                            }
                            // An 8dp gap keeps wrapped text from touching the switch.
                            Spacer(Modifier.width(8.dp))
                            // The switch is controlled: checked comes only from the parameter, and
                            // onCheckedChange hands the new value to the caller. If the caller
                            // does not update requirePinToUnlockPlayer, the switch shows the old
                            // value again on the next recomposition. Only the checked thumb
                            // (white) and checked track (accentBlue) are overridden; unchecked
                            // colours use the defaults.
                            Switch(
                                checked = requirePinToUnlockPlayer,
                                onCheckedChange = onToggleRequirePinOnPlayer,
                                modifier = Modifier.testTag("require_pin_player_switch"),
                                colors = SwitchDefaults.colors(
                                    checkedThumbColor = Color.White,
                                    checkedTrackColor = tokens.accentBlue
                                )
                            )
                        }
                    }

                    // Session Lock actions
                    if (isLockedAlbumUnlocked) {
                        // Shown only when a PIN exists and isLockedAlbumUnlocked is true. The
                        // click calls onLockAlbumNow first and then onDismiss, so the lock request
                        // is issued before the sheet asks to close. This is the only action here
                        // that closes the sheet on its own.
                        LiquidGlassCapsule(
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("lock_album_now_button"),
                            tintColor = tokens.accentAmber,
                            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 13.dp),
                            onClick = {
                                onLockAlbumNow()
                                onDismiss()
                            }
                        ) {
                            // The lock icon and label are centred across the full-width amber
                            // capsule.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The icon is the same closed lock used in the header badge when a
                                // PIN is set, tinted amber to match this capsule.
                                Icon(
                                    imageVector = Icons.Outlined.Lock,
                                    contentDescription = null,
                                    tint = tokens.accentAmber,
                                    modifier = Modifier.size(18.dp)
                                )
                                Spacer(Modifier.width(8.dp))
                                // The label and icon use accentAmber, the same colour the header
                                // uses for the no-PIN state, to mark the album as currently open.
                                Text(
                                    text = "Re-Lock Private Album Now",
                                    style = MaterialTheme.typography.labelLarge,
                                    color = tokens.accentAmber
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
