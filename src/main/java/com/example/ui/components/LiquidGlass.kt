/*
 * Draws glass-style panels in Compose. LiquidGlassSurface builds one Box whose modifier chain
 * scales, shadows, clips, fills, paints a glow and a highlight line, outlines, tracks hover and
 * handles clicks, in that order; the capsule and icon button only fix its shape and arguments.
 * Colours come from LocalGlassTokens.current. Press state flows from a shared
 * MutableInteractionSource into the scale and glow animations, and hover is a local flag set by
 * pointer Enter and Exit events. Every interactive effect depends on onClick being non-null, so a
 * surface without a handler stays static.
 */
package com.example.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.ui.theme.LocalGlassTokens

/**
 * Liquid-glass surface with:
 *  - Two-stop vertical fill gradient (top colour -> bottom colour)
 *  - Spring scale animation on press and hover
 *  - Radial glow near the top while hovered or pressed
 *  - Drop shadow in the theme's glass shadow colour
 *  - Specular highlight line along the top
 *  - Border stroke with a vertical rim gradient
 */
@Composable
fun LiquidGlassSurface(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(26.dp),
    elevated: Boolean = false,
    tintColor: Color? = null,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    onClick: (() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    val tokens = LocalGlassTokens.current
    // The same source is passed to clickable below, so isPressed reflects the presses that
    // clickable recognises; with a separate source it would stay false.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    var isHovered by remember { mutableStateOf(false) }

    // Spring scale feedback on press and hover
    val targetScale = when {
        // Press is checked before hover, so a surface that is both hovered and pressed shrinks to
        // 0.965 instead of growing to 1.015.
        onClick != null && isPressed -> 0.965f
        onClick != null && isHovered -> 1.015f
        else -> 1f
    }
    val scale by animateFloatAsState(
        targetValue = targetScale,
        animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMediumLow),
        label = "glassScale"
    )

    // Glow alpha while hovered or pressed
    val targetGlow = if (onClick != null && (isHovered || isPressed)) 0.14f else 0f
    // The stiffer spring makes the glow fade faster than the scale settles; drawBehind reads this
    // value, so each animation frame redraws the glow.
    val hoverGlowAlpha by animateFloatAsState(
        targetValue = targetGlow,
        animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = 1500f),
        label = "glassGlow"
    )

    // Fill gradient colours, taken from the tint or from the theme tokens
    val topColor = if (tintColor != null) tintColor.copy(alpha = if (elevated) 0.36f else 0.24f) else {
        // A tint replaces the token fill entirely. For example, an elevated tinted surface runs
        // from the tint at alpha 0.36 down to 0.18, and a flat one from 0.24 down to 0.1.
        if (elevated) tokens.glassElevatedTop else tokens.glassFillTop
    }
    val bottomColor = if (tintColor != null) tintColor.copy(alpha = if (elevated) 0.18f else 0.1f) else {
        if (elevated) tokens.glassElevatedBottom else tokens.glassFillBottom
    }

    // The minimum touch size is only enforced when the surface is clickable, so static surfaces
    // keep their natural size.
    val clickableModifier = if (onClick != null) Modifier
        .minimumInteractiveComponentSize()
        .clickable(
            interactionSource = interactionSource,
            indication = ripple(color = tokens.accentBlue.copy(alpha = 0.22f)),
            onClickLabel = null,
            role = Role.Button,
            onClick = onClick
        ) else Modifier

    // graphicsLayer comes first so the shadow, fill, border and content all scale together. The
    // shadow precedes clip so it is drawn outside the shape rather than cut away. Padding comes
    // last so it insets only the content, not the fill or border.
    Box(
        modifier = modifier
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .shadow(
                elevation = if (elevated) 22.dp else 12.dp,
                shape = shape,
                ambientColor = tokens.glassShadow,
                spotColor = tokens.glassShadow
            )
            .clip(shape)
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(topColor, bottomColor)
                )
            )
            .drawBehind {
                // Paint a radial glow if interacting
                if (hoverGlowAlpha > 0f) {
                    // The glow centre sits at 20% of the height and its radius is 0.8 of the
                    // longer side. For a 200x100 surface the centre is (100, 20) and the radius is
                    // 160. The specular line below spans 8% to 92% of the width at y = 1.5 raw
                    // pixels, not dp.
                    drawRect(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                Color.White.copy(alpha = hoverGlowAlpha),
                                Color.Transparent
                            ),
                            center = Offset(size.width / 2f, size.height * 0.2f),
                            radius = size.maxDimension * 0.8f
                        )
                    )
                }
                
                // Add a 1.5px specular line near the top boundary to describe top-lighting
                drawLine(
                    color = tokens.glassSpecularRimTop.copy(alpha = 0.45f),
                    start = Offset(size.width * 0.08f, 1.5f),
                    end = Offset(size.width * 0.92f, 1.5f),
                    strokeWidth = 1.5f
                )
            }
            .border(
                width = 1.dp,
                brush = Brush.verticalGradient(
                    colors = listOf(
                        tokens.glassSpecularRimTop,
                        tokens.glassSpecularRimBottom
                    )
                ),
                shape = shape
            )
            .pointerInput(onClick != null) {
                // The block restarts only when the handler appears or disappears, not when the
                // lambda changes. With no handler it returns at once, leaving isHovered untouched.
                if (onClick == null) return@pointerInput
                awaitPointerEventScope {
                    // This loop runs until the pointerInput coroutine is cancelled; event types
                    // other than Enter and Exit are ignored.
                    while (true) {
                        val event = awaitPointerEvent()
                        when (event.type) {
                            // Enter and Exit are reported for hover-capable pointers such as a
                            // mouse, so touch-only input never sets the hover scale or glow.
                            PointerEventType.Enter -> isHovered = true
                            PointerEventType.Exit -> isHovered = false
                        }
                    }
                }
            }
            .then(clickableModifier)
            .padding(contentPadding),
        contentAlignment = Alignment.TopStart,
        content = content
    )
}

/**
 * CircleShape on a box that is not square gives a pill with fully rounded ends; the default
 * padding is 16dp sideways and 10dp vertically.
 */
@Composable
fun LiquidGlassCapsule(
    modifier: Modifier = Modifier,
    elevated: Boolean = false,
    tintColor: Color? = null,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
    onClick: (() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    LiquidGlassSurface(
        modifier = modifier,
        shape = CircleShape,
        elevated = elevated,
        tintColor = tintColor,
        contentPadding = contentPadding,
        onClick = onClick,
        content = content
    )
}

@Composable
fun LiquidGlassIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 44.dp,
    iconSize: Dp = 20.dp,
    active: Boolean = false,
    activeColor: Color? = null,
    elevated: Boolean = false
) {
    val tokens = LocalGlassTokens.current
    // The elvis binds inside the true branch. An active button with no activeColor falls back to
    // accentBlue, and an inactive one always uses textPrimary.
    val resolvedTint = if (active) activeColor ?: tokens.accentBlue else tokens.textPrimary
    // Animating the tint makes the icon colour fade when active toggles.
    val animatedTint by animateColorAsState(
        targetValue = resolvedTint,
        label = "iconTint"
    )

    // size follows minimumInteractiveComponentSize, and the surface adds that constraint again
    // because onClick is never null here. The surface tint switches at once, with no animation,
    // unlike the icon colour.
    LiquidGlassSurface(
        modifier = modifier
            .minimumInteractiveComponentSize()
            .size(size),
        shape = CircleShape,
        elevated = elevated,
        onClick = onClick,
        tintColor = if (active) (activeColor ?: tokens.accentBlue) else null,
    ) {
        // align from BoxScope centres the icon, overriding the surface's TopStart content
        // alignment.
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier
                .size(iconSize)
                .align(Alignment.Center),
            tint = animatedTint
        )
    }
}
