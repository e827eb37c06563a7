package vip.sevenmedia.player.ui.home

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vip.sevenmedia.player.ui.components.clickableFocusable
import vip.sevenmedia.player.ui.components.rememberFocusInteraction
import vip.sevenmedia.player.ui.components.tvFocusable

// One focusable menu entry with an icon and a label.
@Composable
private fun MenuTile(
    label: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val (interaction, focused) = rememberFocusInteraction()
    val cs = MaterialTheme.colorScheme
    Row(
        modifier = baseBorder(modifier.fillMaxWidth(), cs)
            .tvFocusable(
                focused,
                cs.primary,
                cs.surfaceVariant,
                14.dp
            )
            .clickableFocusable(interaction, onClick)
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            icon, contentDescription = label,
            modifier = Modifier.size(26.dp),
            tint = if (focused) cs.primary else cs.onSurfaceVariant
        )
        Spacer(Modifier.width(14.dp))
        Text(
            label, fontSize = 16.sp,
            color = if (focused) cs.primary else cs.onBackground
        )
    }
}
