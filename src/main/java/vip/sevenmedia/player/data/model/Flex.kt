package vip.sevenmedia.player.data.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/** Xtream sends a field as a number or as a string, as it pleases: the text of either, null as "". */
private fun Decoder.flexContent(): String {
    // The cast only holds under a Json decoder; any other format throws ClassCastException.
    val element = (this as JsonDecoder).decodeJsonElement()
    // Objects, arrays and null all become an empty string; text is trimmed first.
    return if (element is JsonPrimitive && element !is JsonNull) element.content.trim() else ""
}

/** An Int read from a number or a string; null, blank or not a number is 0. */
object FlexInt : KSerializer<Int> {
    override val descriptor = PrimitiveSerialDescriptor("FlexInt", PrimitiveKind.INT)
    /**
     * Parsed as a double then truncated, so "12.7" gives 12 and "abc" gives 0; values past Int
     * range clamp to its limits.
     */
    override fun deserialize(decoder: Decoder): Int = decoder.flexContent().toDoubleOrNull()?.toInt() ?: 0
    override fun serialize(encoder: Encoder, value: Int) = encoder.encodeInt(value)
}

/** A String read from a number or a string; null is "". */
object FlexString : KSerializer<String> {
    override val descriptor = PrimitiveSerialDescriptor("FlexString", PrimitiveKind.STRING)
    override fun deserialize(decoder: Decoder): String = decoder.flexContent()
    override fun serialize(encoder: Encoder, value: String) = encoder.encodeString(value)
}
