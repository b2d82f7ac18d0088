/*
 * Drives VoiceMediaRoom's watch path under Robolectric against LiveServiceStandIn. Events fired on
 * svc pass through the room's stream manager into StreamHolder, through the watch strategies and
 * VoiceRoomLiveManager, and out to the Rec callbacks and HiidoStatis. Each test builds a room on
 * the mi and view made in setUp, usually through open(). It then fires SDK events and calls
 * TestHost.drain so that posted work runs before any assertion. Timeouts are driven by idling the
 * main Looper's shadow clock. Rec.events, svc.lastArgs, svc.players and HiidoStatis are the state
 * the assertions read.
 */
package com.yy.voice.mediav1impl.room

import android.os.Looper
import android.widget.FrameLayout
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.live.LiveCallback
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.bean.CdnStatus
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.MediaInterfaceStandIn
import com.yy.hiyo.voice.base.mediav1.bean.ServiceProvider
import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.callback.StreamStatusListener
import com.yy.hiyo.voice.base.mediav1.service.LiveServiceStandIn
import com.yy.voice.TestHost
import com.yy.voice.mediav1impl.preload.CdnPreloader
import com.yy.yylite.commonbase.hiido.HiidoStatis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import com.thunder.livesdk.ThunderRtcVideoTransParam
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.bean.LineStreamInfo
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The watch path from VoiceMediaRoom to the SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
class WatchPathTest {
    private val cid = "c1"
    private val anchor = 2002L
    /**
     * hd and sd are two lines of the same room "r1" for the same anchor. They differ in definition
     * and in their last argument. discoversCdnAndThunderStreams expects hd to come out with
     * provider ALIYUN and sd with TENCENT.
     */
    private val hd = LineStreamInfo("r1", "hd", listOf(anchor), 1)
    private val sd = LineStreamInfo("r1", "sd", listOf(anchor), 4)
    /**
     * mi and view are set in setUp. room and svc are set by open() or by a test itself, so reading
     * them before either has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mi: MediaInterfaceStandIn
    private lateinit var room: VoiceMediaRoom
    private lateinit var svc: LiveServiceStandIn
    private lateinit var view: FrameLayout
    /**
     * JUnit makes a new test instance per test method, so each test starts with an empty event
     * list. Tests that call open() twice keep adding to the same Rec.
     */
    private val app = Rec()

    /**
     * Rec turns each callback into a short string so that a test can compare ordered event lists.
     * CopyOnWriteArrayList lets callbacks append from any thread while the test reads the list.
     */
    class Rec : LiveCallback, OnNoMatchCodeRateCallback, ICommonCallback<Boolean> {
        val events = CopyOnWriteArrayList<String>()
        // For example, a CDN start of anchor 2002 at 1280x720 is recorded as "start 2002 1280x720
        // true", where the last field is isCdn.
        override fun onVideoStart(anchorId: Long, width: Int, height: Int, isCdn: Boolean) { events += "start $anchorId ${width}x$height $isCdn" }
        override fun onVideoStreamOpen(anchorId: Long) { events += "open $anchorId" }
        override fun onVideoStop(anchorId: Long) { events += "stop $anchorId" }
        override fun onVideoSizeChange(anchorId: Long, width: Int, height: Int, rotation: Int) { events += "size $anchorId ${width}x$height" }
        override fun codeRadeChangeInfo(info: String) { events += "label $info" }
        override fun onNoCodeRate() { events += "norate" }
        override fun onSuccess(data: Boolean?, vararg ext: Any?) { events += "ok $data" }
        override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) { events += "fail $errCode" }
    }

    /**
     * Putting cid in mi.officialRooms makes rooms official by default; open(official = false) and
     * some tests clear the set to get a personal room instead.
     */
    @Before
    fun setUp() {
        val ctx = TestHost.setUp()
        TestHost.channels.channelTypes[cid] = true
        mi = MediaInterfaceStandIn(ctx).apply { officialRooms.add(cid) }
        view = FrameLayout(ctx)
    }

    /**
     * The callback is registered before join and listenerLineInfo so that events raised by those
     * steps reach app. The final drain finishes queued work before the test fires SDK events. A
     * personal room clears officialRooms before the room is built.
     */
    private fun open(official: Boolean = true) {
        if (!official) mi.officialRooms.clear()
        room = VoiceMediaRoom(cid, mi)
        svc = room.getLiveService() as LiveServiceStandIn
        room.registerLiveCallback(app)
        room.join()
        room.listenerLineInfo(false)
        TestHost.drain()
    }

    /**
     * Builds the CdnStreamInfo the room reports for a line, so it can be compared with
     * getCurrentWatchingStreamInfo.
     */
    private fun cdn(line: LineStreamInfo) = StreamInfoFactory.toCdnStreamInfo(line)

    @Test
    fun discoversCdnAndThunderStreams() {
        // The room is built by hand rather than through open(), so the middleware id can be set
        // before line listening starts. No callback is registered yet.
        room = VoiceMediaRoom(cid, mi)
        svc = room.getLiveService() as LiveServiceStandIn
        room.setMiddleWareInfo("mw")
        mi.officialRooms.clear()
        room.listenerLineInfo(false)
        TestHost.drain()
        // The first two arguments of registerBroadcastByStreamRoomId are the channel id and the
        // middleware id set just above.
        assertEquals(listOf(cid, "mw"), svc.lastArgs["registerBroadcastByStreamRoomId"]!!.take(2))
        // No line list within 10 s: the timeout is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        TestHost.drain()
        // The ReturnCode carries 10000L, matching the 10 s that passed without a line list.
        assertTrue(HiidoStatis.returnCodes.contains(HiidoStatis.ReturnCode("live/streamselect", 10000L, "4")))

        // seen logs stream manager callbacks as "add|leave|end TYPE [codeRates]". A single stream
        // with an empty codeRate prints as "[]", and the list "" plus "hd" prints as "[, hd]".
        val seen = CopyOnWriteArrayList<String>()
        room.getStreamManager().addStreamListener(object : StreamStatusListener() {
            override fun onStreamArrive(holder: StreamHolder, added: List<StreamInfo>, type: StreamType) { seen += "add $type ${added.map { it.codeRate }}" }
            override fun onStreamLeave(holder: StreamHolder, leaved: List<StreamInfo>, type: StreamType) { seen += "leave $type ${leaved.map { it.codeRate }}" }
            override fun onNoStream(holder: StreamHolder, type: StreamType) { seen += "end $type" }
        })
        val holder = room.getStreamManager().streamHolder
        // Two lines give CDN_AVAILABLE and two CDN streams in list order: hd first, sd second.
        svc.fireRecommendLineStream(listOf(hd, sd))
        assertEquals(CdnStatus.CDN_AVAILABLE, holder.cdnStatus)
        assertEquals(CdnStreamInfo(StreamType.STREAM_TYPE_CDN_AV, StreamSubType.STREAM_SUBTYPE_CDN_FLV,
            "$anchor", hd, "hd", ServiceProvider.ALIYUN), holder.streams[0])
        assertEquals(ServiceProvider.TENCENT, holder.streams[1].provider)
        // app is registered only now. listenerLineInfo(true) with a CDN line already present
        // yields exactly one "open" for the anchor.
        room.registerLiveCallback(app)
        room.listenerLineInfo(true)
        assertEquals(listOf("open $anchor"), app.events)
        // The next list is diffed against the last: sd left.
        svc.fireRecommendLineStream(listOf(hd))
        // A resumed remote video is a Thunder stream of its uid.
        svc.fireRemoteVideoStopped("$anchor", false)
        // The two streams are the hd CDN stream and the anchor's base Thunder stream, which has an
        // empty codeRate.
        assertEquals(2, holder.streams.size)
        // As seen records, trans id 2 at 640x360 arrives as "sd" and trans id 0 at 1280x720 as
        // "hd". The next report, with only id 0, makes sd leave.
        svc.fireRemoteVideoTransId(cid, "$anchor", arrayListOf(ThunderRtcVideoTransParam(2, 640, 360), ThunderRtcVideoTransParam(0, 1280, 720)))
        svc.fireRemoteVideoTransId(cid, "$anchor", arrayListOf(ThunderRtcVideoTransParam(0, 1280, 720)))
        assertEquals(listOf("hd", "", "hd"), holder.streams.map { it.codeRate })
        // CDN END clears the CDN stream with an "end" event and no "leave". Only the Thunder base
        // and trans streams remain.
        svc.fireAudienceCDNStatus(AudienceCDNStatus.END)
        assertEquals(CdnStatus.CDN_END, holder.cdnStatus)
        assertEquals(listOf("", "hd"), holder.streams.map { it.codeRate })
        // The anchor's Thunder video stops: its streams go and the type ends.
        svc.fireRemoteVideoStopped("$anchor", true)
        assertTrue(holder.streams.isEmpty())
        // Its trans streams come back when reported again.
        svc.fireRemoteVideoTransId(cid, "$anchor", arrayListOf(ThunderRtcVideoTransParam(0, 1280, 720)))
        // Only the reported trans stream returns; the base stream with an empty rate does not,
        // because the remote video was not resumed again.
        assertEquals(listOf("hd"), holder.streams.map { it.codeRate })
        assertEquals(listOf("add STREAM_TYPE_CDN_AV [hd, sd]", "leave STREAM_TYPE_CDN_AV [sd]", "add STREAM_TYPE_THUNDER_VIDEO []",
            "add STREAM_TYPE_THUNDER_VIDEO [sd, hd]", "leave STREAM_TYPE_THUNDER_VIDEO [sd]", "end STREAM_TYPE_CDN_AV",
            "leave STREAM_TYPE_THUNDER_VIDEO [, hd]", "end STREAM_TYPE_THUNDER_VIDEO", "add STREAM_TYPE_THUNDER_VIDEO [hd]"), seen)
    }

    @Test
    fun officialStrategyWaitsForCdnThenTakesThunder() {
        open()
        // A Thunder stream for the anchor exists but no CDN line. The official strategy sends no
        // "open" until 5 s have passed, and then falls back to Thunder.
        svc.fireRemoteVideoStopped("$anchor", false)
        room.refreshAnchorInfo(anchor)
        TestHost.drain()
        assertTrue(app.events.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        TestHost.drain()
        assertEquals(listOf("open $anchor"), app.events)
        // A CDN line arriving after the fallback produces a second "open" for the same anchor.
        svc.fireRecommendLineStream(listOf(hd))
        assertEquals(listOf("open $anchor", "open $anchor"), app.events)
    }

    @Test
    fun cdnLoadTimeoutThenStopCdnWatch() {
        open()
        room.setEnterEntry(24)
        svc.fireRecommendLineStream(listOf(hd))
        room.startWatchVideo(anchor, "hd", view, app)
        TestHost.drain()
        (room.getWatcherManager() as VoiceRoomLiveManager).registerOnWatchVideoFailCallback { _, reason, _ -> app.events += "state $reason" }
        // After 8 s with no play event, the CDN load times out. The TIMEOUT state and a return
        // code carrying 8000L are both reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        assertTrue(app.events.contains("state TIMEOUT"))
        assertTrue(HiidoStatis.returnCodes.contains(HiidoStatis.ReturnCode("live/streamselect", 8000L, "6")))
        // Play arrives only after the timeout; stopping the CDN watch then calls bindLiveView with
        // the watched view and records a live/cdnwatch/1 code of "0".
        svc.firePlayerVideoPlay(1280, 720)
        room.stopCdnWatch()
        TestHost.drain()
        assertSame(view, svc.lastArgs["bindLiveView"]!![0])
        assertEquals("0", HiidoStatis.returnCodes.last { it.uri.startsWith("live/cdnwatch") }.code)
        assertEquals("live/cdnwatch/1", HiidoStatis.returnCodes.last { it.uri.startsWith("live/cdnwatch") }.uri)
    }

    @Test
    fun watchCdnLineThenChangeRateAndStop() {
        open()
        svc.fireRecommendLineStream(listOf(hd, sd))
        room.registerOnVideoPlayListener { app.events += "play ${it.codeRate}" }
        room.registerOnVideoSizeChangeListener({ uid, w, h, _ -> app.events += "listener $uid ${w}x$h" }, false)
        room.startWatchVideo(anchor, "hd", view, app)
        TestHost.drain()
        // setSceneId is expected with 1044 after a CDN start of an official room.
        assertEquals(listOf(1044L), svc.lastArgs["setSceneId"])
        val player = svc.players.last()
        assertEquals(hd, player.line)
        assertSame(view, player.view)
        // A room watch plays through a player of type "cdnplay", bound to the caller's view.
        assertEquals("cdnplay", player.playType)

        svc.firePlayerVideoPlay(1280, 720)
        svc.firePlayerVideoSizeChanged(720, 1280)
        // Player status 1 is what produces "stop" for the anchor. containsAll checks membership
        // only, not order.
        svc.firePlayerStatus(1)
        TestHost.drain()
        assertTrue(app.events.toString(), app.events.containsAll(listOf("start $anchor 1280x720 true", "play hd",
            "label cdn-flv:hd观看 1280x720", "size $anchor 720x1280", "listener $anchor 720x1280", "stop $anchor")))
        assertEquals(cdn(hd), room.getCurrentWatchingStreamInfo())
        // The cdnquality statistic records hd in all three sfield values.
        assertTrue(HiidoStatis.contents.any { it.get("perftype") == "cdnquality" && it.toString().endsWith("sfield=hd, sfieldtwo=hd, sfieldthree=hd}") })

        // Changing to sd opens a new player on the sd line and stores "sd" as room.codeRate.
        room.changeCodeRate("sd", app)
        TestHost.drain()
        assertEquals(sd, svc.players.last().line)
        assertTrue(app.events.toString(), app.events.any { it.startsWith("label cdn-flv:sd") })
        assertEquals("sd", room.codeRate)
        // "auto" goes back to the hd line. "ld" matches no line, so the player stays on hd and
        // onNoCodeRate fires.
        room.changeCodeRate("auto", app)
        TestHost.drain()
        assertEquals(hd, svc.players.last().line)
        room.changeCodeRate("ld", app)
        TestHost.drain()
        assertEquals(hd, svc.players.last().line)
        assertTrue(app.events.contains("norate"))

        // Stopping calls bindLiveView with the watched view and clears the current stream.
        room.stopWatchLive(anchor)
        TestHost.drain()
        assertSame(view, svc.lastArgs["bindLiveView"]!![0])
        assertNull(room.getCurrentWatchingStreamInfo())
    }

    @Test
    fun watchThunderStreamSubscribesChannelVideo() {
        open()
        val lm = room.getWatcherManager() as VoiceRoomLiveManager
        // Two fail listeners are set: the registered one hears every stream's state, and the one
        // set by setOnWatchFailCallback skips Thunder streams.
        lm.registerOnWatchVideoFailCallback { _, reason, _ -> app.events += "state $reason" }
        lm.setOnWatchFailCallback { _, reason, _ -> app.events += "single $reason" }
        svc.fireRemoteVideoStopped("$anchor", false)
        // With only a Thunder stream, the start subscribes channel video with the view, the uid as
        // a string, an empty string and false.
        room.startWatchVideo(anchor, "hd", view, app)
        TestHost.drain()
        assertEquals(listOf(view, "$anchor", "", false), svc.lastArgs["subscribeChannelVideo"])
        svc.fireRemoteVideoPlay("$anchor", 640, 360)
        TestHost.drain()
        assertTrue(app.events.toString(), app.events.contains("start $anchor 640x360 false"))
        // Every listener hears of the Thunder stream's play; the single one skips Thunder streams.
        assertTrue(app.events.contains("state SUCEESS"))
        assertTrue(app.events.none { it.startsWith("single") })
        assertTrue(room.isAudienceWatchSourceLive())
        // sd maps to trans id 2 here, the same pairing the trans reports in
        // discoversCdnAndThunderStreams show.
        room.changeCodeRate("sd", app)
        assertEquals(listOf("$anchor", 2), svc.lastArgs["setSubscribeVideoTransId"])
        assertEquals("label 源流 ", app.events.last())
        room.stopWatchLive(anchor)
        TestHost.drain()
        // Stopping a Thunder watch calls setRemoteMute with anchor, cid and false.
        assertEquals(listOf(anchor, cid, false), svc.lastArgs["setRemoteMute"])
        // A failed subscribe is reported as a play error.
        svc.subscribeChannelVideoResult = -1
        room.startWatchVideo(anchor, "hd", view, app)
        TestHost.drain()
        assertTrue(app.events.toString(), app.events.contains("state PLAY_ERROR"))
    }

    @Test
    fun personalRoomStartWaitsForTheWatchedUsersLine() {
        val other = LineStreamInfo("r1", "hd", listOf(3003L), 1)
        open(official = false)
        // A personal room in video mode, started before any line list has arrived.
        room.bizChangeToVideoMode(true)
        room.startWatchVideo(anchor, "hd", view, app)
        TestHost.drain()
        // Another user's line comes first: the start keeps waiting, then takes the anchor's line.
        svc.fireRecommendLineStream(listOf(other))
        TestHost.drain()
        assertTrue(svc.players.isEmpty())
        svc.fireRecommendLineStream(listOf(other, hd))
        TestHost.drain()
        assertEquals(listOf(hd, view), svc.players.single().let { listOf(it.line, it.view) })
    }

    @Test
    fun changeCodeRateKeepsTheWatchedUser() {
        val other = 3003L
        open()
        // The first hd line belongs to another user. The rate change must pick hd from the
        // anchor's own line, which comes last in the list.
        svc.fireRecommendLineStream(listOf(LineStreamInfo("r1", "hd", listOf(other), 1), sd, hd))
        room.startWatchVideo(anchor, "sd", view, app)
        TestHost.drain()
        svc.firePlayerVideoPlay(640, 360)
        room.changeCodeRate("hd", app)
        TestHost.drain()
        assertEquals(hd, svc.players.last().line)
        assertEquals("$anchor", room.getCurrentWatchingStreamInfo()?.uid)
        // RTC: the trans id goes to the watched user, not to the first user with streams.
        open()
        svc.fireRemoteVideoStopped("$anchor", false)
        svc.fireRemoteVideoStopped("$other", false)
        room.startWatchVideo(other, "hd", view, app)
        TestHost.drain()
        svc.fireRemoteVideoPlay("$other", 640, 360)
        TestHost.drain()
        room.changeCodeRate("sd", app)
        assertEquals(listOf("$other", 2), svc.lastArgs["setSubscribeVideoTransId"])
        assertTrue(room.isAudienceWatchSourceLive())
    }

    @Test
    fun switchBroadcastAndLinkCheck() {
        open()
        svc.fireRecommendLineStream(listOf(hd))
        room.startWatchVideo(anchor, "hd", view, app)
        TestHost.drain()
        svc.firePlayerVideoPlay(1280, 720)
        TestHost.drain()
        // While a CDN watch of the anchor is playing, the link check succeeds with true.
        room.audienceCheckWatchLinkValid(cid, anchor, null, null, app)
        assertEquals("ok true", app.events.last())

        svc.fireRemoteVideoStopped("$anchor", false)
        // With a Thunder stream present, switchBroadcast moves the watch to subscribeChannelVideo.
        // The link check then fails with -3.
        room.switchBroadcast()
        TestHost.drain()
        assertEquals(listOf(view, "$anchor", "", false), svc.lastArgs["subscribeChannelVideo"])
        assertTrue(room.isAudienceWatchSourceLive())
        room.audienceCheckWatchLinkValid(cid, anchor, null, null, app)
        assertEquals("fail -3", app.events.last())
    }

    @Test
    fun cdnPlayErrorResetsSceneAndVideoModeRetargets() {
        open(official = false)
        // The room is added to TestHost.mediaRooms before any events are fired.
        TestHost.mediaRooms.addRoom(room)
        svc.fireRecommendLineStream(listOf(hd))
        // Video mode with a CDN line already present opens the anchor once.
        room.bizChangeToVideoMode(true)
        assertTrue(app.events.contains("open $anchor"))
        room.startWatchVideo(anchor, "hd", view, app)
        TestHost.drain()
        assertEquals(hd, svc.players.last().line)
        (room.getWatcherManager() as VoiceRoomLiveManager).registerOnWatchVideoFailCallback { _, reason, _ -> app.events += "state $reason" }
        // A CDN player error reports PLAY_ERROR. It resets sceneState to CONFIG_AUDIENCE and calls
        // stopAllRemoteAudioStreams with false.
        svc.firePlayerError(1)
        TestHost.drain()
        assertTrue(app.events.contains("state PLAY_ERROR"))
        assertEquals(VoiceMediaRoom.CONFIG_AUDIENCE, room.sceneState)
        assertEquals(listOf(false), svc.lastArgs["stopAllRemoteAudioStreams"])
        // CDN ends while the anchor has a Thunder stream: the strategy falls back to it.
        svc.fireRemoteVideoStopped("$anchor", false)
        svc.fireAudienceCDNStatus(AudienceCDNStatus.END)
        assertEquals(2, app.events.count { it == "open $anchor" })
    }

    @Test
    fun prefetchPreviewsTheSdLineThenWatchKeepsIt() {
        // An official room (CdnWatchLiveStrategy), then a personal one (VideoWatchStrategy).
        for ((official, uid) in listOf(true to anchor, false to 3003L)) {
            if (!official) mi.officialRooms.clear()
            // This local sd shadows the field so that the line belongs to the uid of this pass.
            val sd = LineStreamInfo("r1", "sd", listOf(uid), 4)
            // A fresh view per pass, so the later getChildAt(0) check sees only this pass's
            // preview.
            view = FrameLayout(view.context)
            room = VoiceMediaRoom(cid, mi)
            svc = room.getLiveService() as LiveServiceStandIn
            room.registerLiveCallback(app)
            // Prefetch runs before join. When lines arrive, the preview plays the sd line through
            // a "cdnpreview" player in the manager's preview view, which is added to
            // mi.backgroundViews.
            room.prefetchVideo("mw")
            TestHost.drain()
            svc.fireRecommendLineStream(listOf(LineStreamInfo("r1", "hd", listOf(uid), 1), sd))
            TestHost.drain()
            val preview = (room.getWatcherManager() as VoiceRoomLiveManager).getPreVideoView()
            assertEquals(listOf(sd, preview, "cdnpreview"), svc.players.last().let { listOf(it.line, it.view, it.playType) })
            assertTrue(mi.backgroundViews.contains(preview))
            svc.firePlayerVideoPlay(640, 360)
            TestHost.drain()
            // Clearing the events leaves only what join and the starts produce.
            app.events.clear()
            // Entering the room: the preview keeps playing and moves into the room's view; a
            // second start of the playing anchor asks for no new play.
            room.join()
            repeat(2) {
                room.startWatchVideo(uid, "sd", view, app)
                TestHost.drain()
                assertEquals(1, svc.players.size)
            }
            assertSame(preview, view.getChildAt(0))
            assertTrue(app.events.toString(), app.events.contains("start $uid 640x360 true"))
            // setPreviewTotalShow takes the preview out of mi.backgroundViews. stopPrefetchVideo
            // then calls bindLiveView with the preview view.
            room.setPreviewTotalShow()
            assertTrue(mi.backgroundViews.isEmpty())
            room.stopPrefetchVideo()
            TestHost.drain()
            assertSame(preview, svc.lastArgs["bindLiveView"]!![0])
        }
    }

    @Test
    fun liveManagerPreviewAndPreload() {
        open()
        val lm = room.getWatcherManager() as VoiceRoomLiveManager
        // Previewing a CDN stream plays its line in the manager's own preview view.
        lm.preWatchCdnLive(cdn(hd))
        TestHost.drain()
        assertEquals(listOf(hd, lm.getPreVideoView()), svc.players.last().let { listOf(it.line, it.view) })
        val fails = CopyOnWriteArrayList<String>()
        lm.registerOnParseVideoFailCallback { reason, _ -> fails += "$reason" }
        // The empty string is the only input that fails to parse; the JSON with hd and sd entries
        // parses and previews the sd line in the given view.
        lm.watchPreviewLive("", view)
        lm.watchPreviewLive("""[{"streamDefinition":"hd","joinUids":[7]},{"streamDefinition":"sd","joinUids":[7]}]""", view)
        TestHost.drain()
        assertEquals(listOf("ERR_INPUT_ERROR"), fails)
        assertEquals(listOf("sd", view, "cdnpreview"), svc.players.last().let { listOf(it.line.streamDefinition, it.view, it.playType) })
        // showEnvSetting is a static flag, so it is reset in finally to keep it from leaking into
        // other tests.
        com.yy.base.utils.SystemUtils.showEnvSetting = true
        try {
            lm.preLoadStream(cdn(sd))
            TestHost.drain()
        } finally {
            com.yy.base.utils.SystemUtils.showEnvSetting = false
        }
        assertEquals(listOf(sd), svc.lastArgs["startPreload"])
        (room.getStreamManager() as VoiceRoomStreamManager).stopPreloadVideo()
        TestHost.drain()
        assertTrue(svc.called("stopPreload"))
        assertTrue(!svc.called("preloadLive"))
        // A preloader without a preview view previews nothing.
        CdnPreloader().apply { mediaInterface = mi }.streamInfo = cdn(sd)
        assertTrue(mi.backgroundViews.isEmpty())
    }
}
