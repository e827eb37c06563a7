/*
 * Renders the device activation screen from an ActivationViewModel, reading its state, MAC, key,
 * trial days, message, price and pay URL. The screen calls start once when it enters composition
 * and passes onActivated along, so the view model can report success; in the error state, the
 * Retry button hands the same callback to retry. The MAC and key stay visible in every state.
 * Below them, the body switches on the state to show a loader, a payment QR with its URL, a
 * blocked notice, or an error. Small private composables keep those repeated layouts consistent.
 */
package vip.sevenmedia.player.ui.activation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import vip.sevenmedia.player.ui.components.QrCode

// Activation screen:
//   • shows MAC · KEY immediately, plus the free-trial days left,
//   • one payment QR with the pay URL below it,
//   • a Retry button on any failure so the D-pad user can recover without BACK.
@Composable
fun ActivationScreen(onActivated: () -> Unit, vm: ActivationViewModel = viewModel { ActivationViewModel() }) {
    // Keying on Unit runs start once per entry into composition, not on every recomposition; if
    // the screen leaves composition and comes back, start runs again.
    LaunchedEffect(Unit) { vm.start(onActivated) }

    Box(
        Modifier.fillMaxSize().padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Card(Modifier.width(560.dp)) {
            Column(
                Modifier.fillMaxWidth().padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text("7 Media Player", style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.primary)

                // Placed outside the state switch so the user can read the MAC and key even while
                // loading or after an error.
                IdentityBlock(vm.mac, vm.deviceKey)

                when (vm.state) {
                    ActivationState.LOADING -> Loading("Se pregătește…")

                    ActivationState.NEED_PLAYLIST -> {
                        // The trial line shows only for a positive count: 3 prints "3 zile
                        // rămase", while 0 or a negative value hides the line entirely.
                        if (vm.daysLeft > 0) Text(
                            "Probă gratuită — ${vm.daysLeft} zile rămase",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelLarge,
                        )
                        // A non-blank message from the view model replaces the default instruction
                        // text.
                        Text(
                            vm.message.ifBlank { "Adaugă o linie pe site folosind MAC-ul și cheia de mai sus." },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // The QR and the printed URL come from the same payUrl, so the user can
                        // either scan or type it.
                        QrCode(vm.payUrl)
                        Text(vm.payUrl, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                        // The spinner is only a label; nothing here ends the wait, which changes
                        // only through the view model's state or its call to onActivated.
                        WaitingSpinner("Aștept să adaugi linia…")
                    }

                    ActivationState.EXPIRED -> {
                        Text("Perioada a expirat", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.titleMedium)
                        // priceEur is interpolated as given, with no formatting applied.
                        Text(
                            "Activează-ți dispozitivul pe viață pentru ${vm.priceEur}€. Scanează codul sau intră pe site.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        QrCode(vm.payUrl)
                        Text(vm.payUrl, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                        WaitingSpinner("Aștept confirmarea plății…")
                    }

                    // Unlike ERROR, this state offers no retry button, so the user cannot leave it
                    // from this screen.
                    ActivationState.BLOCKED -> StatusMsg("Dispozitiv blocat", "Acest dispozitiv a fost blocat. Contactează vânzătorul.")

                    ActivationState.ERROR -> {
                        StatusMsg("Eroare", vm.message.ifBlank { "Ceva n-a mers." })
                        // Passing onActivated again lets a successful retry still leave the
                        // screen.
                        Button(onClick = { vm.retry(onActivated) }) { Text("Reîncearcă") }
                    }
                }
            }
        }
    }
}

@Composable
private fun IdentityBlock(mac: String, key: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Label("MAC")
            // A blank MAC shows an ellipsis, and the MAC is uppercased, so "aa:bb" displays as
            // "AA:BB". The key below is shown as given.
            Text(mac.ifBlank { "…" }.uppercase(), fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, color = MaterialTheme.colorScheme.onSurface)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Label("KEY")
            Text(key.ifBlank { "…" }, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, color = MaterialTheme.colorScheme.primary)
        }
    }
}

@Composable
private fun Label(text: String) {
    Text(text, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f))
    // This spacer is an extra child inside the caller's Row, so label and value end up 8 + 2 + 8 =
    // 18dp apart.
    Spacer(Modifier.width(2.dp))
}

@Composable
private fun Loading(text: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun WaitingSpinner(text: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Narrower and thinner-stroked than the Loading indicator, so it reads as a secondary hint
        // under the QR rather than a full loading state.
        CircularProgressIndicator(modifier = Modifier.width(22.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.primary)
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
private fun StatusMsg(title: String, body: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The title always uses the error color, for both the blocked and the error states.
        Text(title, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.titleMedium)
        Text(body, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
    }
}
