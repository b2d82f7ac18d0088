// Stands in for the app's protobuf message with one business's media extra info (wire-encoded; field 1 bizCode).
package com.yy.hago.media

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/**
 * Wire-generated messages override equals and hashCode by field values, but this stub overrides
 * neither, so two entities with the same bizCode and unknown fields compare unequal unless they
 * are the same object.
 */
class MediaEntity(
    @JvmField val bizCode: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<MediaEntity, MediaEntity.Builder>(ADAPTER, unknownFields) {

    override fun newBuilder(): Builder = Builder().bizCode(bizCode).also { it.addUnknownFields(unknownFields) }

    override fun toString(): String = "MediaEntity{bizCode=$bizCode}"

    class Builder : Message.Builder<MediaEntity, Builder>() {
        private var bizCode = 0

        fun bizCode(value: Int): Builder = apply { bizCode = value }

        override fun build(): MediaEntity = MediaEntity(bizCode, buildUnknownFields())
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<MediaEntity> = object : ProtoAdapter<MediaEntity>(
            FieldEncoding.LENGTH_DELIMITED, MediaEntity::class, null, Syntax.PROTO_2, null, null
        ) {
            override fun encodedSize(value: MediaEntity): Int =
                ProtoAdapter.INT32.encodedSizeWithTag(1, value.bizCode) + value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: MediaEntity) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.bizCode)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): MediaEntity {
                var bizCode = 0
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> bizCode = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return MediaEntity(bizCode, unknownFields)
            }

            override fun redact(value: MediaEntity): MediaEntity = MediaEntity(value.bizCode)
        }
    }
}
