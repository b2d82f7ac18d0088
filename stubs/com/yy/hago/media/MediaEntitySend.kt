// Stands in for the app's protobuf message that carries several media extra infos (wire-encoded; field 1 repeated sendInfo).
package com.yy.hago.media

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/**
 * Unlike Wire-generated messages, this stub overrides neither equals nor hashCode, so two distinct
 * messages with equal sendInfo compare unequal.
 */
class MediaEntitySend(
    sendInfo: List<MediaEntity> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<MediaEntitySend, MediaEntitySend.Builder>(ADAPTER, unknownFields) {
    @JvmField
    val sendInfo: List<MediaEntity> = sendInfo.toList()

    override fun newBuilder(): Builder = Builder().sendInfo(sendInfo).also { it.addUnknownFields(unknownFields) }

    /**
     * This stub prints the list even when it is empty, while Wire-generated toString leaves an
     * empty list out and gives MediaEntitySend{}.
     */
    override fun toString(): String = "MediaEntitySend{sendInfo=$sendInfo}"

    class Builder : Message.Builder<MediaEntitySend, Builder>() {
        private var sendInfo: List<MediaEntity> = emptyList()

        fun sendInfo(value: List<MediaEntity>): Builder = apply { sendInfo = value }

        override fun build(): MediaEntitySend = MediaEntitySend(sendInfo, buildUnknownFields())
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<MediaEntitySend> = object : ProtoAdapter<MediaEntitySend>(
            FieldEncoding.LENGTH_DELIMITED, MediaEntitySend::class, null, Syntax.PROTO_2, null, null
        ) {
            override fun encodedSize(value: MediaEntitySend): Int =
                MediaEntity.ADAPTER.asRepeated().encodedSizeWithTag(1, value.sendInfo) + value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: MediaEntitySend) {
                MediaEntity.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.sendInfo)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): MediaEntitySend {
                val sendInfo = mutableListOf<MediaEntity>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> sendInfo.add(MediaEntity.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return MediaEntitySend(sendInfo, unknownFields)
            }

            override fun redact(value: MediaEntitySend): MediaEntitySend =
                MediaEntitySend(value.sendInfo.map { MediaEntity.ADAPTER.redact(it) })
        }
    }
}
