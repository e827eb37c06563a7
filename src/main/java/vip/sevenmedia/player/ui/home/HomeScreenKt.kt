package vip.sevenmedia.player.ui.home

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import vip.sevenmedia.player.ui.components.clickableFocusable
import vip.sevenmedia.player.ui.components.rememberFocusInteraction
import vip.sevenmedia.player.ui.components.tvFocusable

// Clips to a rounded shape and draws a faint outline along its edge.
private fun Modifier.baseBorder(cs: ColorScheme): Modifier =
    this.clip(RoundedCornerShape(14.dp))
        .border(1.dp, cs.outline.copy(alpha = 0.6f), RoundedCornerShape(14.dp))

@Composable
private fun TopIcon(icon: ImageVector, onClick: () -> Unit) {
    val (interaction, focused) = rememberFocusInteraction()
    val cs = MaterialTheme.colorScheme
    Box(
        modifier = Modifier
            .tvFocusable(focused, cs.primary, cs.surfaceVariant, 24.dp)
            .clickableFocusable(interaction, onClick)
            .padding(10.dp),
        contentAlignment = Alignment.TopStart
    ) { Icon(icon, null, tint = if (focused) cs.primary else cs.onSurfaceVariant) }
}
