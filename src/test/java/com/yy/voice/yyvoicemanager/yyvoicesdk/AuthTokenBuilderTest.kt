/*
 * Builds a token with AuthTokenBuilder, once without extra bytes and once with three, then decodes
 * it as URL-safe Base64 and reads it back field by field with a big-endian ByteBuffer. The last
 * check recomputes HMAC-SHA1 with the same secret over the payload and compares it with the
 * token's tail.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.util.Base64
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Token layout and its HMAC-SHA1 signature, recomputed here. */
@RunWith(RobolectricTestRunner::class)
class AuthTokenBuilderTest {
    @Test
    fun tokenCarriesItsFieldsSignedWithTheSecret() {
        for (extra in listOf(null, byteArrayOf(1, 2, 3))) {
            val n = extra?.size ?: 0
            val before = System.currentTimeMillis()
            val token = AuthTokenBuilder.buildAuthToken("secret", 1001L, 77L, 0x1_0000_0005L, extra)
            val after = System.currentTimeMillis()
            // URL-safe Base64 text can hold padding and line breaks, so the pattern allows both.
            assertTrue(String(token).matches(Regex("[A-Za-z0-9_=\\n-]+")))
            val raw = Base64.decode(token, Base64.URL_SAFE)
            // With three extra bytes, the 2+8+8+8+4+2 header bytes plus 3 give a 35-byte payload,
            // and the 20-byte HMAC-SHA1 brings the total to 55, while the leading short reads 51.
            assertEquals(52 + n, raw.size)
            val buf = ByteBuffer.wrap(raw)
            assertEquals(48 + n, buf.short.toInt())
            assertEquals(1001L, buf.long)
            assertEquals(77L, buf.long)
            assertTrue(buf.long in before..after)
            assertEquals(5, buf.int) // the expiry keeps its low 32 bits
            assertEquals(n, buf.short.toInt())
            assertArrayEquals(extra ?: ByteArray(0), ByteArray(n).also { buf.get(it) })
            val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec("secret".toByteArray(), "HmacSHA1")) }
            // The signature covers only the first 32+n bytes and fills everything after them.
            assertArrayEquals(mac.doFinal(raw.copyOf(32 + n)), raw.copyOfRange(32 + n, raw.size))
        }
    }
}
