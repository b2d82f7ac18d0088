/*
 * Checks VoiceChatServiceImpl's per-room handler cache. createHandler returns the cached handler
 * for a room id until destroyHandler, a new one for another id, and throws
 * IllegalArgumentException for an empty id. The debug flag and the setting switch change whether a
 * repeat call is allowed.
 */
package com.yy.voice.officialvoice

import com.yy.base.env.RuntimeContext
import com.yy.base.utils.SettingFlags
import com.yy.hiyo.voice.base.offlinevoice.IRecordBehavior
import com.yy.voice.TestHost
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VoiceChatServiceImplTest {
    /**
     * Implements IRecordBehavior with no overrides, using its defaults.
     */
    private val behavior = object : IRecordBehavior {}

    // One handler per room until destroyed; a debug build rejects a duplicate unless the switch is set.
    @Test
    fun oneHandlerPerRoomUntilDestroyedAndDebugRejectsDuplicates() {
        TestHost.setUp()
        val service = VoiceChatServiceImpl()
        val h1 = service.createHandler("r1", behavior)
        assertSame(h1, service.createHandler("r1", behavior))
        assertNotSame(h1, service.createHandler("r2", behavior))
        assertThrows(IllegalArgumentException::class.java) { service.createHandler("", behavior) }
        service.destroyHandler("r1")
        val h = service.createHandler("r1", behavior)
        assertNotSame(h1, h)
        // RuntimeContext.sIsDebuggable and the SettingFlags switch outlive this test, so both are
        // reset in finally.
        RuntimeContext.sIsDebuggable = true
        try {
            assertThrows(IllegalArgumentException::class.java) { service.createHandler("r1", behavior) }
            SettingFlags.putBoolean("pageautovoiceswitch", true)
            assertSame(h, service.createHandler("r1", behavior))
        } finally {
            RuntimeContext.sIsDebuggable = false
            SettingFlags.putBoolean("pageautovoiceswitch", false)
        }
    }
}
