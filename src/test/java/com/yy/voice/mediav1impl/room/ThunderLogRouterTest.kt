/*
 * Checks how ThunderLogRouter maps SDK log levels. It captures System.out and reads the letter
 * before '/' on the FTYYSDK line; the debuggable and super-low-phone flags change the mapping, and
 * tearDown clears both.
 */
package com.yy.voice.mediav1impl.room

import com.yy.base.env.RuntimeContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The SDK's log levels to the feature log's levels. */
class ThunderLogRouterTest {
    /** The feature-log level letter the router writes [level] at, or null when it drops it. */
    private fun routed(level: Int): String? {
        val out = ByteArrayOutputStream()
        val old = System.out
        // System.out is swapped only around the call and restored in finally, so a throw does not
        // leave it redirected.
        System.setOut(PrintStream(out, true))
        try {
            ThunderLogRouter().onThunderLogWithLevel(level, "t", "m")
        } finally {
            System.setOut(old)
        }
        return out.toString().lineSequence().firstOrNull { it.contains("FTYYSDK") }?.substringBefore('/')
    }

    @After
    fun tearDown() {
        RuntimeContext.sIsDebuggable = false
        RuntimeContext.phoneSuperLow = false
    }

    @Test
    fun routesEachLevel() {
        // In a normal build, 4 and 10 give E, 3 gives W, 2 gives I, and 0 and 1 are dropped.
        assertEquals(listOf("E", "E", "W", null, null, "I"), listOf(4, 10, 3, 0, 1, 2).map(::routed))
        RuntimeContext.phoneSuperLow = true
        // On super-low phones, 2 is dropped as well.
        assertEquals(listOf(null, "E", "I"), listOf(2, 4, 5).map(::routed))
        RuntimeContext.sIsDebuggable = true
        // Debuggable overrides that: 0, 1 and 7 give D, while 2 and 10 give I.
        assertEquals(listOf("E", "D", "D", "I", "W", "I", "D"), listOf(4, 0, 1, 2, 3, 10, 7).map(::routed))
    }
}
