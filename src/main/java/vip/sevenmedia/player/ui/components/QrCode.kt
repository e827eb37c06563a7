/*
 * Draws a QR code on a Compose canvas from a ZXing bit matrix.
 */
package vip.sevenmedia.player.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** The QR code of [text], black modules on white. */
@Composable
fun QrCode(text: String) {
    val matrix = remember(text) {
        // Width and height of 0 make ZXing return one cell per module, and MARGIN 0 drops the
        // quiet zone, so the white 10.dp padding gives the border. ZXing throws on empty text.
        QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, mapOf(EncodeHintType.MARGIN to 0))
    }
    Canvas(Modifier.background(Color.White).padding(10.dp).size(160.dp)) {
        // This is the module side in pixels: a 420 px canvas with a 21-module matrix gives 20 px.
        // The width is used for both axes.
        val cell = size.width / matrix.width
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            if (matrix[x, y]) drawRect(Color.Black, Offset(x * cell, y * cell), Size(cell, cell))
        }
    }
}
