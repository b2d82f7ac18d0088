/*
 * Feeds player states to JankQualityMonitor while moving the main looper ahead a second at a time,
 * and checks what the callback receives. Two 3s followed by a second give one 2, and repeated 4s
 * give one 0. A 4 inside that second, or a reset(), leaves no 2 and adds a 0.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class JankQualityMonitorTest {
    @Test
    fun jankAfterASecondOfBufferingSmoothOnceOnPlay() {
        val janks = mutableListOf<Int>()
        val m = JankQualityMonitor().apply { setCallback { janks += it } }
        val second = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        m.onStateChanged(3, 0)
        m.onStateChanged(3, 0)
        second()
        assertEquals(listOf(2), janks)
        m.onStateChanged(4, 0)
        m.onStateChanged(4, 0)
        assertEquals(listOf(2, 0), janks)
        m.onStateChanged(3, 0)
        m.onStateChanged(4, 0)
        second()
        assertEquals(listOf(2, 0, 0), janks)
        m.onStateChanged(3, 0)
        m.reset()
        second()
        assertEquals(listOf(2, 0, 0, 0), janks)
    }
}
