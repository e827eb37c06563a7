package vip.sevenmedia.player.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A remembered interaction source and whether it is focused: `val (interaction, focused) = ...`. */
@Composable
fun rememberFocusInteraction(): Pair<MutableInteractionSource, Boolean> {
    // Remembered so the same source, and its focus state, survives recomposition.
    val interaction = remember { MutableInteractionSource() }
    // Reading focus through the delegate makes the caller recompose whenever focus changes.
    val focused by interaction.collectIsFocusedAsState()
    return interaction to focused
}

/** The rounded highlight that marks the focused item on a TV. */
fun Modifier.tvFocusable(focused: Boolean, focusColor: Color, baseColor: Color, corner: Dp = 12.dp): Modifier {
    val shape = RoundedCornerShape(corner)
    // Clipping first keeps the background inside the rounded shape.
    return clip(shape)
        .background(if (focused) focusColor.copy(alpha = 0.18f) else baseColor.copy(alpha = 0.35f))
        .border(2.dp, if (focused) focusColor else Color.Transparent, shape)
}

/** Focusable and clickable through [interaction]: the remote's OK/Enter and a tap both run [action]. */
fun Modifier.clickableFocusable(interaction: MutableInteractionSource, action: () -> Unit): Modifier =
    clickable(interactionSource = interaction, indication = null, onClick = action)
