/*
 * Shows a modal, full-screen four-digit PIN pad and passes the finished entry to onPinComplete.
 * PinFlowState supplies the title, the subtitle or error text, and a shake counter. The typed
 * digits live only in the local entered string: keys append to it, backspace trims it, and a
 * wrong-PIN shake clears it. A delayed effect keyed on entered submits once four digits are
 * present. GlassKeypadDigitButton draws each round key, and its own press state drives the key's
 * scale, shadow and fill.
 */
package com.example.ui.lock

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Backspace
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.LiquidGlassSurface
import com.example.ui.theme.LocalGlassTokens
import com.example.ui.theme.tabularMonoFontFamily
import com.example.ui.viewmodel.PinFlowState
import kotlinx.coroutines.delay

/**
 * Modal full-screen PIN pad with a fixed 4-digit entry (4 dots).
 *
 * Keypad is three columns × four rows, with cancel at bottom-left and backspace at bottom-right.
 */
@Composable
fun PinPadOverlay(
    state: PinFlowState,
    onPinComplete: (String) -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val glassTokens = LocalGlassTokens.current
    // Keying remember on purpose and firstEnteredPin discards the typed digits whenever either
    // value changes, so each new step starts blank. Nothing else clears the entry after a submit
    // except a shake.
    var entered by remember(state.purpose, state.firstEnteredPin) { mutableStateOf("") }
    // Horizontal offset in pixels for the dot row, applied through graphicsLayer translationX so
    // shaking never triggers relayout. It is remembered so the offset survives recomposition
    // between animation steps.
    val shakeX = remember { Animatable(0f) }
    // System back runs the same onCancel as the Cancel button, so back never dismisses the overlay
    // silently.
    BackHandler(onBack = onCancel)

    // Wrong PIN: clear the entry and shake the dot row.
    LaunchedEffect(state.shakeTrigger) {
        // The initial value of 0 is ignored, so no shake plays on first show. The effect restarts
        // only when the counter value changes, which means setting the same value again does not
        // replay the shake.
        if (state.shakeTrigger > 0) {
            entered = ""
            // Seven 42 ms steps, about 294 ms in total, with shrinking amplitude that ends at 0 so
            // the row settles centred. If the trigger changes mid-shake, the old coroutine is
            // cancelled and the new one starts from the current offset.
            val shakeOffsets = listOf(-22f, 22f, -16f, 16f, -8f, 8f, 0f)
            shakeOffsets.forEach { offset ->
                shakeX.animateTo(offset, animationSpec = tween(durationMillis = 42))
            }
        }
    }

    // Auto-submit once the 4th digit lands, after a short delay.
    LaunchedEffect(entered) {
        // This effect restarts on every change to entered. A backspace within 110 ms cancels the
        // pending submit, and the pause also lets the fourth dot's fill animation show. After
        // submit, entered stays at four digits, so further key taps are ignored until a key change
        // or a shake resets it.
        if (entered.length == 4) {
            delay(110)
            onPinComplete(entered)
        }
    }

    // Full-screen scrim gradient; taps on it are swallowed.
    val scrim = if (glassTokens.isDark) {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xE605060AL),
                Color(0xF5000000L),
            ),
        )
    } else {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xEBEEF1F8L),
                Color(0xF5E5EAF4L),
            ),
        )
    }

    // Paired with indication = null on the scrim's clickable, so taps outside the keypad are
    // consumed without any ripple and never reach content underneath.
    val interaction = remember { MutableInteractionSource() }

    // background and clickable come before safeDrawingPadding, so the scrim and the tap blocking
    // cover the whole screen, including the system bar areas, while the content itself is inset.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(brush = scrim)
            .clickable(interactionSource = interaction, indication = null, onClick = {})
            .safeDrawingPadding()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The width is capped at 360 dp, but the column fills narrower screens. The keypad itself
        // stays at its fixed key sizes either way.
        Column(
            modifier = Modifier
                .widthIn(max = 360.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            LiquidGlassSurface(
                modifier = Modifier.size(56.dp),
                shape = CircleShape,
                elevated = true,
                tintColor = glassTokens.accentBlue,
            ) {
                Icon(
                    modifier = Modifier
                        .size(26.dp)
                        .align(Alignment.Center),
                    imageVector = Icons.Outlined.Lock,
                    contentDescription = "Passcode Lock",
                    tint = glassTokens.accentBlue,
                )
            }
            Spacer(Modifier.height(18.dp))
            // Animates only when title changes value, so recompositions that leave the title
            // unchanged show no transition.
            AnimatedContent(
                targetState = state.title,
                label = "pinTitle",
            ) { title ->
                Text(
                    text = title,
                    style = MaterialTheme.typography.headlineSmall,
                    color = glassTokens.textPrimary,
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(Modifier.height(6.dp))
            // A non-null errorMessage replaces the subtitle and turns it rose. The subtitle
            // returns only when the state clears the error.
            Text(
                text = state.errorMessage ?: state.subtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = if (state.errorMessage != null) glassTokens.accentRose else glassTokens.textSecondary,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(26.dp))

            // Per-digit progress dots; rose while an error is shown and nothing has been entered yet.
            Row(
                modifier = Modifier.graphicsLayer { translationX = shakeX.value },
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                (0 until 4).forEach { index ->
                    val filled = index < entered.length
                    // The first branch wins, so an error with an empty entry paints all four dots
                    // rose. Once a digit is typed they revert to normal: with an error showing and
                    // entered "1", dot 0 is blue and dots 1–3 are transparent, even though the
                    // error text remains.
                    val dotColor by animateColorAsState(
                        targetValue = when {
                            state.errorMessage != null && entered.isEmpty() -> glassTokens.accentRose
                            filled -> glassTokens.accentBlue
                            else -> Color.Transparent
                        },
                        label = "dotColor",
                    )
                    // Filled dots grow to 1.15× on a spring, giving a small pop when each digit
                    // lands.
                    val dotScale by animateFloatAsState(
                        targetValue = if (filled) 1.15f else 1.0f,
                        animationSpec = spring(stiffness = 400f),
                        label = "dotScale",
                    )
                    // graphicsLayer comes before clip, background and border, so the scale applies
                    // to the whole drawn circle, border included, while the layout slot stays 16
                    // dp.
                    Box(
                        modifier = Modifier
                            .size(16.dp)
                            .graphicsLayer {
                                scaleX = dotScale
                                scaleY = dotScale
                            }
                            .clip(CircleShape)
                            .background(dotColor)
                            .border(
                                1.5.dp,
                                if (filled) glassTokens.accentBlue else glassTokens.textSecondary.copy(alpha = 0.55f),
                                CircleShape,
                            ),
                    )
                }
            }
            Spacer(Modifier.height(34.dp))

            // The letters are display-only and only the digit is appended to entered. The bottom
            // row (Cancel, 0, backspace) is built separately below.
            val rows: List<List<Pair<String, String>>> = listOf(
                listOf("1" to "", "2" to "ABC", "3" to "DEF"),
                listOf("4" to "GHI", "5" to "JKL", "6" to "MNO"),
                listOf("7" to "PQRS", "8" to "TUV", "9" to "WXYZ"),
            )

            // Every row is three 76 dp slots with 22 dp gaps (3×76 + 2×22 = 272 dp), so all rows
            // share the same width and the start alignment keeps the grid aligned.
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                rows.forEach { row ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(22.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        row.forEach { (digit, letters) ->
                            GlassKeypadDigitButton(digit, letters) {
                                // The length guard keeps the entry at four digits at most. Taps
                                // during the 110 ms submit delay are ignored.
                                if (entered.length < 4) entered += digit
                            }
                        }
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(22.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A 76 dp box gives Cancel the same slot width as a key, keeping the bottom
                    // row aligned with the grid.
                    Box(
                        modifier = Modifier.size(76.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        TextButton(
                            onClick = onCancel,
                            modifier = Modifier.testTag("pin_cancel_button"),
                        ) {
                            Text(
                                "Cancel",
                                style = MaterialTheme.typography.labelLarge,
                                color = glassTokens.textSecondary,
                            )
                        }
                    }
                    // Uses the same four-digit guard as the grid keys.
                    GlassKeypadDigitButton("0", "+") {
                        if (entered.length < 4) entered += "0"
                    }
                    Box(
                        modifier = Modifier.size(76.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Drives both the clickable's enabled flag and the icon's dimmed tint. The
                        // click handler also checks for emptiness, so dropLast is never applied to
                        // an empty entry.
                        val canBackspace = entered.isNotEmpty()
                        // The 52 dp hit circle sits centred in the 76 dp slot. Clipping before
                        // clickable keeps the press ripple inside the circle.
                        Box(
                            modifier = Modifier
                                .minimumInteractiveComponentSize()
                                .size(52.dp)
                                .clip(CircleShape)
                                .clickable(
                                    enabled = canBackspace,
                                    role = Role.Button,
                                    onClick = { if (entered.isNotEmpty()) entered = entered.dropLast(1) },
                                )
                                .testTag("pin_backspace_button"),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Outlined.Backspace,
                                contentDescription = "Backspace",
                                modifier = Modifier.size(22.dp),
                                tint = if (canBackspace) {
                                    glassTokens.textPrimary
                                } else {
                                    glassTokens.textSecondary.copy(alpha = 0.35f)
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one 76 dp round key with a gradient fill, a rim border, a shadow and an optional letter
 * line, tagged pin_key_<digit>. While pressed, the key shrinks to 0.92×, its shadow drops from 10
 * dp to 4 dp, and its fill switches to an accent-tinted gradient.
 */
@Composable
private fun GlassKeypadDigitButton(
    digit: String,
    subLetters: String,
    onClick: () -> Unit,
) {
    val glassTokens = LocalGlassTokens.current
    val interaction = remember { MutableInteractionSource() }
    // Collected from the same interaction source handed to clickable, so the scale, shadow and
    // fill follow the exact press the ripple reports.
    val pressed by interaction.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.92f else 1.0f,
        animationSpec = spring(
            stiffness = 1500f,
        ),
        label = "keyScale",
    )
    // Elevation is not animated, so the shadow snaps between 10 dp and 4 dp while the scale
    // springs.
    val elevation = if (pressed) 4.dp else 10.dp
    val buttonBg = if (pressed) {
        Brush.verticalGradient(
            colors = listOf(
                glassTokens.accentBlue.copy(alpha = 0.32f),
                glassTokens.accentBlue.copy(alpha = 0.16f),
            ),
        )
    } else {
        Brush.verticalGradient(
            colors = listOf(
                glassTokens.glassElevatedTop,
                glassTokens.glassFillBottom,
            ),
        )
    }
    val rimBrush = Brush.verticalGradient(
        colors = listOf(
            glassTokens.glassSpecularRimTop,
            glassTokens.glassSpecularRimBottom,
        ),
    )
    // The shadow comes before clip so it is drawn outside the circle. Background, border and
    // ripple all come after clip and stay inside it.
    Box(
        modifier = Modifier
            .size(76.dp)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .shadow(
                elevation = elevation,
                shape = CircleShape,
                ambientColor = glassTokens.glassShadow,
                spotColor = glassTokens.glassShadow,
            )
            .clip(CircleShape)
            .background(buttonBg)
            .border(1.dp, rimBrush, CircleShape)
            .clickable(
                interactionSource = interaction,
                indication = ripple(color = glassTokens.accentBlue.copy(alpha = 0.25f)),
                role = Role.Button,
                onClick = onClick,
            )
            .testTag("pin_key_$digit"),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // The tabular mono family keeps every digit the same width, so the keys look uniform.
            // The 28 sp line height keeps the digit close to the letter line.
            Text(
                text = digit,
                fontSize = 26.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = tabularMonoFontFamily,
                color = glassTokens.textPrimary,
                lineHeight = 28.sp,
            )
            // The "1" key passes empty letters, so its column holds only the digit, which the box
            // then centres vertically.
            if (subLetters.isNotEmpty()) {
                Text(
                    text = subLetters,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 1.4.sp,
                    color = glassTokens.textSecondary,
                )
            }
        }
    }
}
