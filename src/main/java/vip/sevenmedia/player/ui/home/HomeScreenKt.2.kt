package vip.sevenmedia.player.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vip.sevenmedia.player.ui.components.clickableFocusable
import vip.sevenmedia.player.ui.components.rememberFocusInteraction
import vip.sevenmedia.player.ui.components.tvFocusable

// A focusable tile that shows an icon above a label; both take the primary color while focused.
@Composable
private fun BigTile(
    label: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val (interaction, focused) = rememberFocusInteraction()
    val cs = MaterialTheme.colorScheme
    val mod = modifier
        .fillMaxHeight()
        .baseBorder(cs)
        .tvFocusable(focused, cs.primary, cs.surfaceVariant, 14.dp)
        .clickableFocusable(interaction, onClick)
    Box(modifier = mod, contentAlignment = Alignment.Center) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(56.dp),
                tint = if (focused) cs.primary else cs.onBackground
            )
            Text(
                text = label,
                color = if (focused) cs.primary else cs.onBackground,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
