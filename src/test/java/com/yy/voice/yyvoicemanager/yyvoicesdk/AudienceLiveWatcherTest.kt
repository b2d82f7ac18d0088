/*
 * Tests AudienceLiveWatcher's line selection, failover and timeouts against LiveServiceStandIn.
 * watcher() builds a watcher for room c1 whose stream-ready and failure callbacks append to ready
 * and fails. It starts line listening and, by default, switches to video. Tests fire SDK events,
 * drain posted work and advance the shadow clock, then compare the failure codes and the
 * definition being played.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.os.Looper
import android.widget.FrameLayout
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.callback.IWatchLiveCallback
import com.yy.hiyo.voice.base.mediav1.service.LiveServiceStandIn
import com.yy.voice.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.bean.LineStreamInfo
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AudienceLiveWatcherTest {
    private val fails = mutableListOf<Int>()
    private val ready = mutableListOf<StreamInfo>()
    private lateinit var sdk: LiveServiceStandIn
    private lateinit var view: FrameLayout

    /**
     * Every line belongs to uid 42; the room defaults to c1.
     */
    private fun line(def: String, cid: String = "c1") = LineStreamInfo(cid, def, listOf(42L))
    private fun playing() = sdk.players.last().line.streamDefinition
    /**
     * Advances the main Looper's clock by 10 s, running any timeouts that fall due.
     */
    private fun tenSeconds() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

    /**
     * Each call creates a new view and LiveServiceStandIn, so a second watcher in the same test is
     * driven through the new sdk.
     */
    private fun watcher(failover: Boolean = true, toVideo: Boolean = true) =
        AudienceLiveWatcher("c1", object : IWatchLiveCallback {
            override fun onStreamReady(stream: StreamInfo) { ready += stream }
        }).apply {
            view = FrameLayout(TestHost.setUp())
            sdk = LiveServiceStandIn()
            setFailureListener { code, _ -> fails += code }
            setAutoChangeCdnWhenFail(failover)
            listenLineInfo("c1", sdk)
            if (toVideo) changeToVideo()
            TestHost.drain()
        }

    @Test
    fun playsLineOfCodeRateAndFailsOverToTheOtherUnlessFailoverIsOff() {
        val w = watcher()
        // A line for another room is ignored and nothing becomes ready.
        sdk.fireRecommendLineStream(listOf(line("hd", "other")))
        assertTrue(ready.isEmpty())
        sdk.fireRecommendLineStream(listOf(line("hd"), line("sd")))
        // Only one stream is reported ready, and it is the first matching line, hd.
        assertEquals("hd", (ready.single() as CdnStreamInfo).lineId)

        w.startWatchLive(sdk, view, 42, "c1", "sd")
        TestHost.drain()
        assertEquals("sd", playing())
        // The sd line fails, so failover opens a player on hd.
        sdk.firePlayerError(1)
        TestHost.drain()
        assertEquals("hd", playing())
        // No line left: the first error after the switch only clears the switching flag, the next reports -4.
        sdk.firePlayerError(1)
        TestHost.drain()
        assertEquals(2, sdk.players.size)
        assertTrue(fails.isEmpty())
        sdk.firePlayerError(1)
        // Reporting -4 needs no drain.
        assertEquals(listOf(-4), fails)

        // Without failover the first error reports -4 and no other line is tried.
        fails.clear()
        val w2 = watcher(failover = false)
        sdk.fireRecommendLineStream(listOf(line("hd"), line("sd")))
        w2.startWatchLive(sdk, view, 42, "c1", "sd")
        TestHost.drain()
        sdk.firePlayerError(1)
        TestHost.drain()
        assertEquals(listOf(-4), fails)
        // With failover off, no second player is opened.
        assertEquals(1, sdk.players.size)
    }

    @Test
    fun lineListTimeoutIsMinus2AndLoadTimeoutMinus8UnlessPlayed() {
        val w = watcher()
        tenSeconds()
        // No line list within 10 s reports -2.
        assertEquals(listOf(-2), fails)
        sdk.fireRecommendLineStream(listOf(line("sd")))
        w.startWatchLive(sdk, view, 42, "c1", "sd")
        TestHost.drain()
        tenSeconds()
        // A started line that never plays within 10 s reports -8. When play arrives first, nothing
        // more is reported.
        assertEquals(listOf(-2, -8), fails)
        w.startWatchLive(sdk, view, 42, "c1", "sd")
        TestHost.drain()
        sdk.firePlayerVideoPlay(640, 360)
        tenSeconds()
        assertEquals(listOf(-2, -8), fails)
        // A stop while the line still loads cancels its load timeout.
        w.startWatchLive(sdk, view, 42, "c1", "sd")
        TestHost.drain()
        w.stopWatchLive(42, false)
        tenSeconds()
        assertEquals(listOf(-2, -8), fails)
    }

    @Test
    fun cdnEndWhileVideoOpenAndIdleMakesChangeToVideoReportOldVersion() {
        val w = watcher(toVideo = false)
        // The checker reports the video as open. After CDN END, each changeToVideo reports -5 on
        // its own.
        w.setVideoOpenChecker(object : AudienceLiveWatcher.VideoOpenChecker { override fun isVideoOpen() = true })
        sdk.fireAudienceCDNStatus(AudienceCDNStatus.END)
        w.changeToVideo()
        w.changeToVideo()
        assertEquals(listOf(-5, -5), fails)
    }
}
