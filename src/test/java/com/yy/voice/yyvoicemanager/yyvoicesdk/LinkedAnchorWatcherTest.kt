/*
 * Watches another anchor's video through LinkedAnchorWatcher on a LiveServiceStandIn and records
 * the OnWatchStateListener events as strings. The test checks that a second watch is ignored while
 * one is active and that a remote play gives start and then play. It also checks that an empty sid
 * fails at once, and that unwatching mutes the remote user, drops every listener and ends the
 * watch.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.widget.FrameLayout
import com.yy.hiyo.voice.base.channelvoice.OnWatchStateListener
import com.yy.hiyo.voice.base.mediav1.service.LiveServiceStandIn
import com.yy.voice.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LinkedAnchorWatcherTest {
    private val events = mutableListOf<String>()
    private val listener = object : OnWatchStateListener {
        override fun onVideoStart(sid: String, uid: Long) { events += "start $sid $uid" }
        override fun onVideoPlay(uid: String, width: Int, height: Int) { events += "play $uid ${width}x$height" }
        override fun onVideoEnd(uid: String, watchUid: Long) { events += "end $uid" }
        override fun onError(code: Int, msg: String) { events += "error $code" }
    }

    @Test
    fun watchesLinkedAnchorVideoAndUnwatches() {
        val view = FrameLayout(TestHost.setUp())
        val sdk = LiveServiceStandIn()
        val watcher = LinkedAnchorWatcher()
        watcher.watchOtherAnchorVideo(sdk, "sid", 42, view, false, true, listener)
        watcher.watchOtherAnchorVideo(sdk, "sid", 42, view, false, true, listener) // ignored while watching
        TestHost.drain()
        assertEquals(1, sdk.calls.count { it.startsWith("subscribeChannelVideo(") })
        // The subscription passes the view, the uid as text, the sid and true.
        assertEquals(listOf(view, "42", "sid", true), sdk.lastArgs["subscribeChannelVideo"])

        sdk.fireRemoteVideoPlay("42", 320, 240)
        assertEquals(listOf("start sid 42", "play 42 320x240"), events)

        // A fresh watcher given an empty sid reports -1 without any drain.
        LinkedAnchorWatcher().watchOtherAnchorVideo(sdk, "", 42, view, false, true, listener)
        assertEquals("error -1", events.last())

        events.clear()
        watcher.unWatchOtherAnchorVideo("sid", 42, false)
        TestHost.drain()
        assertEquals(listOf(42L, "sid", true), sdk.lastArgs["setRemoteMute"])
        assertTrue(sdk.listeners.isEmpty())
        sdk.fireRemoteVideoPlay("42", 320, 240)
        // Only the end event remains after clearing: the play fired after unwatching finds no
        // listener.
        assertEquals(listOf("end 42"), events)
    }
}
