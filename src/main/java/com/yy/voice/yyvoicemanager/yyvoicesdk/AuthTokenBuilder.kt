/*
 * Builds an auth token: a big-endian record of ids and times, signed with HMAC-SHA1 keyed by the
 * app secret and encoded as URL-safe Base64. snapshotBuffer copies out the bytes written so far
 * twice, first as the input to sign and then, with the signature appended, as the bytes to encode.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.util.Base64
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object AuthTokenBuilder {
    private const val HMAC_ALGORITHM = "HmacSHA1"

    @Throws(Exception::class)
    private fun hmacSha1(datas: ByteArray, key: ByteArray): ByteArray {
        val secretKey = SecretKeySpec(key, HMAC_ALGORITHM)
        val mac = Mac.getInstance(HMAC_ALGORITHM)
        mac.init(secretKey)
        return mac.doFinal(datas)
    }

    // Copies the bytes written so far and leaves the buffer positioned after them.
    private fun snapshotBuffer(buffer: ByteBuffer): ByteArray {
        val position = buffer.position()
        val data = ByteArray(position)
        buffer.position(0)
        buffer[data]
        buffer.clear()
        buffer.put(data)
        return data
    }

    fun buildAuthToken(
        appSecret: String, uid: Long, sid: Long, expiredTs: Long,
        extra: ByteArray?
    ): ByteArray {
        val key = appSecret.toByteArray()
        val buffer = ByteBuffer.allocate(100)
        buffer.order(ByteOrder.BIG_ENDIAN)
        buffer.putShort((8 * 6 + (extra?.size ?: 0)).toShort())
        buffer.putLong(uid)
        buffer.putLong(sid)
        buffer.putLong(System.currentTimeMillis())
        // Only the low 32 bits of expiredTs are kept.
        buffer.putInt(expiredTs.toInt())
        extra?.let {
            buffer.putShort(it.size.toShort())
            buffer.put(it)
        } ?: buffer.putShort(0)
        try {
            // The digest covers every byte before it: with no extra that is 32 bytes, and the
            // 20-byte digest makes 52 in all. If signing throws, the token is encoded without a
            // signature.
            buffer.put(hmacSha1(snapshotBuffer(buffer), key))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Base64.encode(snapshotBuffer(buffer), Base64.URL_SAFE)
    }
}
