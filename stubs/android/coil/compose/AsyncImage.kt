// Stand-in for Coil 2's AsyncImage (not served here): hands on to Coil 3's.
package coil.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun AsyncImage(model: Any?, contentDescription: String?, modifier: Modifier = Modifier) =
    coil3.compose.AsyncImage(model, contentDescription, modifier)
