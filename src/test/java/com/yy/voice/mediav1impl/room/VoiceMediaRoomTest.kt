/*
 * Drives VoiceMediaRoom end to end under Robolectric against a live service that records each call
 * as text in calls, keeps the last arguments of each method in lastArgs, and fires SDK events
 * through its fire methods. Events reaching the room's callbacks append text to log, so assertions
 * compare exact ordered lists. Work the room posts runs only when TestHost.drain is called, and
 * delayed sends run only after nextTick moves the main looper's clock. Each assertion therefore
 * follows the drain or tick that lets its step finish.
 */
package com.yy.voice.mediav1impl.room

import android.content.Context
import android.os.Looper
import android.widget.FrameLayout
import com.thunder.livesdk.ThunderEventHandler.AudioVolumeInfo
import com.thunder.livesdk.ThunderEventHandler.LocalVideoStats
import com.thunder.livesdk.ThunderEventHandler.RemoteVideoStats
import com.yy.appbase.abtest.newab.NAB
import com.yy.appbase.abtest.newab.NewABDefine
import com.yy.appbase.callback.ICommonCallback
import com.yy.base.utils.SettingFlags
import com.yy.hago.media.MediaEntity
import com.yy.hago.media.MediaEntitySend
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack
import com.yy.hiyo.voice.base.channelvoice.ILocalVideoStatsCallback
import com.yy.hiyo.voice.base.channelvoice.IRemoteVideoStatsCallback
import com.yy.hiyo.voice.base.channelvoice.OnLagCallback
import com.yy.hiyo.voice.base.channelvoice.OnRecvMediaExtraInfoListener
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.JoinRoomData
import com.yy.hiyo.voice.base.mediav1.bean.MediaInterfaceStandIn
import com.yy.hiyo.voice.base.mediav1.protocal.OnVideoSizeChangeListener
import com.yy.hiyo.voice.base.mediav1.service.LiveServiceStandIn
import com.yy.voice.TestHost
import com.yy.voice.TestHost.MY_UID
import com.yy.voice.yyvoicemanager.yyvoicesdk.InnerMediaService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.live.api.broadcast.bean.LivePublishQuality
import tv.athena.live.api.broadcast.bean.LivePublishQuality.CatTonLeval
import tv.athena.live.api.broadcast.bean.LivePublishQualityV2
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class VoiceMediaRoomTest {
    private val cid = "room1"
    private lateinit var ctx: Context
    private lateinit var room: VoiceMediaRoom
    private lateinit var svc: LiveServiceStandIn
    /**
     * A thread-safe list, since callbacks can arrive on threads other than the test's.
     */
    private val log = CopyOnWriteArrayList<String>()
    private val voice = object : VoiceCallBack {
        override fun onJoinChannelSuccess(room: String?, uid: Long, elapsed: Int) { log += "join $room" }
        override fun onMicStatus(open: Boolean) { log += "mic $open" }
        // Speakers are sorted by uid so the logged text does not depend on the room's map order.
        override fun onSpeakingChanged(speakers: MutableMap<Long, Int>, source: Int) { log += "speak $source ${speakers.toSortedMap()}" }
        // Logs only the data size, so checks see how many bytes the room passed on.
        override fun onAudioPlayData(roomId: String?, uid: String?, data: ByteArray?, duration: Long) { log += "pcm $roomId $uid ${data?.size}" }
        override fun onAudioPlaySpectrumData(data: ByteArray?) { log += "spectrum ${data?.size}" }
    }

    @Before
    fun setUp() {
        ctx = TestHost.setUp()
        TestHost.channels.channelTypes[cid] = true
        // svc is read right after the room is built, taking the most recently created live
        // service, so nothing may create another one in between.
        room = VoiceMediaRoom(cid, MediaInterfaceStandIn(ctx))
        svc = LiveServiceStandIn.last()
        room.setUid(MY_UID)
        room.registerVoiceCallback(voice)
        TestHost.drain()
    }

    @After
    fun tearDown() {
        // Resets the test group and capture switch set in volumePcmLagAndStatsReachCallbacks so
        // they do not leak into other tests.
        NewABDefine.CUSTOM_CATON_FPS_COLECT.test = null
        SettingFlags.putBoolean("custom_capture_switch", false)
    }

    /**
     * The shared join sequence for tests that only need a joined room. The room's join is followed
     * by the explicit joinLiveRoom call and a success for this cid and own uid, with a drain after
     * each step.
     */
    private fun join() {
        room.join()
        InnerMediaService.joinLiveRoom(svc, MY_UID, "tok", cid, null, null, null, null)
        TestHost.drain()
        svc.fireJoinSuccess(cid, "$MY_UID")
        TestHost.drain()
    }

    // Delayed voice-thread posts wait on Robolectric's clock: advance it one send interval.
    private fun nextTick(ms: Long = 300) {
        // idleFor advances the looper clock and runs posts that fall due within ms; the drain then
        // lets the voice thread finish what they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        TestHost.drain()
    }

    /**
     * Every recorded call of the method, in order, as text such as setAudioSourceType(1).
     */
    private fun argsOf(method: String) = svc.calls.filter { it.startsWith("$method(") }
    private fun encode(vararg biz: Int) = MediaEntitySend.ADAPTER.encode(MediaEntitySend(biz.map { MediaEntity(it) }))
    private fun decode(bytes: ByteArray) = MediaEntitySend.ADAPTER.decode(bytes).sendInfo.map { it.bizCode }
    /**
     * Decodes the bizCodes in the buffer of the last sendMediaExtraInfo call.
     */
    private fun sentExtraInfo() = decode((svc.lastArgs["sendMediaExtraInfo"]!![0] as ByteBuffer).array())

    // Join, a publish asked before the join runs after it (the later request replacing the
    // earlier), an SDK error fails the join, size change to listener, leave.
    @Test
    fun joinRunsPendingPublishForwardsSizeAndLeaveStopsLive() {
        // Two requests come before the join; once joined, only the later mask, 2, is applied.
        room.enablePublishAudio(1)
        room.enablePublishAudio(2)
        room.join()
        InnerMediaService.joinLiveRoom(svc, MY_UID, "tok", cid, null, null, null, null)
        TestHost.drain()
        // joinRoom received own uid, the token and the cid as its first three arguments.
        assertEquals(listOf(MY_UID, "tok", cid), svc.lastArgs["joinRoom"]!!.take(3))
        assertFalse(room.isJoinChannelSuccess)
        // No stopLocalAudioStream call is made before the join succeeds.
        assertFalse(svc.called("stopLocalAudioStream"))
        svc.fireJoinSuccess("otherRoom", "$MY_UID") // another room's success is ignored
        assertFalse(room.isJoinChannelSuccess)
        // After success for this room and a drain, the room is joined, and the mic report comes
        // before the join report.
        svc.fireJoinSuccess(cid, "$MY_UID")
        TestHost.drain()
        assertTrue(room.isJoinChannelSuccess)
        assertEquals(listOf("mic true", "join $cid"), log)
        // The pending mask 2 is applied with a single setAudioSourceType(1); mask 1 never reached
        // the service.
        assertEquals(listOf("setAudioSourceType(1)"), argsOf("setAudioSourceType"))
        assertEquals(2, room.enabledPublishAudioSource)
        // An SDK error clears the joined flag; the next success sets it again without a drain.
        svc.fireError(3)
        assertFalse(room.isJoinChannelSuccess)
        svc.fireJoinSuccess(cid, "$MY_UID")
        assertTrue(room.isJoinChannelSuccess)

        val sizes = mutableListOf<String>()
        // The listener is registered with false as the second argument and logs uid, width, height
        // and rotation.
        room.registerOnVideoSizeChangeListener(OnVideoSizeChangeListener { uid, w, h, r -> sizes += "$uid $w $h $r" }, false)
        room.updateCurrentLiveAnchor(2002)
        room.getWatcherManager()!!.watchLive(StreamInfoFactory.createVideoStreamInfo("2002"), FrameLayout(ctx), From.NORMAL)
        TestHost.drain()
        svc.fireVideoSizeChanged("2002", 640, 360, 90)
        TestHost.drain()
        room.setIsVideoMode(true) // in video mode only the anchor's size is forwarded
        svc.fireVideoSizeChanged("2003", 320, 180, 0)
        svc.fireVideoSizeChanged("2002", 1280, 720, 0)
        TestHost.drain()
        // The size of 2003 is dropped in video mode, while both sizes of the anchor 2002 arrive
        // with their rotation.
        assertEquals(listOf("2002 640 360 90", "2002 1280 720 0"), sizes)

        room.leave()
        TestHost.drain()
        // Leaving stops the live stream, queries the room status and clears the joined flag.
        assertTrue(svc.called("stopLive"))
        assertTrue(svc.called("queryRoomStatus")) // the stream manager heard of the leave
        assertFalse(room.isJoinChannelSuccess)
    }

    // The source mask, its publish mode, unchanged masks, the empty mask and mic volume.
    @Test
    fun publishMaskMapsToModeAndEmptyMaskStopsMic() {
        join()
        room.enablePublishAudio(2)
        room.enablePublishAudio(1)
        room.enablePublishAudio(1) // unchanged: nothing is called
        room.disablePublishAudio(2)
        room.disablePublishAudio(1)
        assertEquals(0, room.enabledPublishAudioSource)
        // Mask 2 maps to source type 1 and mask 3 to 2. The repeated enable adds no call, and the
        // later disables add only the final 0.
        assertEquals(listOf("setAudioSourceType(1)", "setAudioSourceType(2)", "setAudioSourceType(0)"), argsOf("setAudioSourceType"))
        // Emptying the mask stops the local audio stream and reports mic false, after three
        // mic-true reports.
        assertEquals("stopLocalAudioStream(true)", argsOf("stopLocalAudioStream").last())
        assertEquals(listOf("join $cid", "mic true", "mic true", "mic true", "mic false"), log)
        room.setMicVolume(80)
        // setMicVolume passes 80 through unchanged.
        assertEquals(listOf(80), svc.lastArgs["setMicVolume"])
    }

    // Extra info is batched per bizCode, sent once joined, dispatched by bizCode; info to Thunder.
    @Test
    fun extraInfoBatchedPerBizCodeAndDispatchedByBizCode() {
        // Queued before joining: nothing is sent until the join succeeds, and the second 7 adds no
        // new entry.
        room.startSendMediaExtraInfo(MediaEntity(7))
        room.startSendMediaExtraInfo(MediaEntity(8))
        room.startSendMediaExtraInfo(MediaEntity(7))
        assertFalse(svc.called("sendMediaExtraInfo"))
        join()
        // Sorted so the check does not depend on the order inside the batch.
        assertEquals(listOf(7, 8), sentExtraInfo().sorted())
        room.stopSendMediaExtraInfo(7)
        // One 300 ms send interval later, the batch holds only 8.
        nextTick()
        assertEquals(listOf(8), sentExtraInfo())
        room.stopSendMediaExtraInfo(8)
        val sends = argsOf("sendMediaExtraInfo").size
        nextTick()
        assertEquals(sends, argsOf("sendMediaExtraInfo").size) // the loop ends with the last bizCode

        val got = mutableListOf<String>()
        // Receivers are keyed by bizCode; 9 has no receiver, so its entity is dropped.
        room.registerMediaExtraInfoReceiver(7, OnRecvMediaExtraInfoListener { uid, e -> got += "$uid ${e.bizCode}" })
        room.registerMediaExtraInfoReceiver(8, OnRecvMediaExtraInfoListener { uid, e -> got += "$uid ${e.bizCode}" })
        svc.fireRecvMediaExtraInfo("2002", ByteBuffer.wrap(encode(7, 9)))
        // App messages from Thunder go through the same bizCode dispatch and carry the sender uid.
        svc.fireRecvUserAppMsgData(encode(8), "2003")
        assertEquals(listOf("2002 7", "2003 8"), got)

        room.startSendInfoToThunder(MediaEntity(9))
        // The first Thunder info is sent at once, without a tick.
        assertEquals(listOf(9), decode(svc.lastArgs["sendUserAppMsgData"]!![0] as ByteArray))
        room.startSendInfoToThunder(MediaEntity(10))
        // After a 1000 ms tick, the batch carries both 9 and 10.
        nextTick(1000)
        assertEquals(listOf(9, 10), decode(svc.lastArgs["sendUserAppMsgData"]!![0] as ByteArray).sorted())
        // Stopping both and starting another before the next send keeps one loop: one send a second.
        room.stopSendInfoToThunder(9)
        room.stopSendInfoToThunder(10)
        room.startSendInfoToThunder(MediaEntity(11))
        TestHost.drain()
        val loopSends = argsOf("sendUserAppMsgData").size
        nextTick(1000)
        // Exactly one more send in a second shows that a single loop runs; two loops would add two
        // sends.
        assertEquals(loopSends + 1, argsOf("sendUserAppMsgData").size)
        assertEquals(listOf(11), decode(svc.lastArgs["sendUserAppMsgData"]!![0] as ByteArray))
        room.leave() // destroys the sender: its loop sends nothing more
        TestHost.drain()
        val appMsgs = argsOf("sendUserAppMsgData").size
        nextTick(1000)
        // After leave, a full second passes with no new app message.
        assertEquals(appMsgs, argsOf("sendUserAppMsgData").size)
    }

    // Volume to speaking, PCM and spectrum, lag from publish quality V1/V2 and jank, video stats.
    @Test
    fun volumePcmLagAndStatsReachCallbacks() {
        join()
        log.clear()
        // Play volumes are reported with source 1: 50 maps to 1 and 16 to 0, the spaced uid reads
        // as 2003, and the non-numeric x is left out.
        svc.firePlayVolumeIndication(arrayOf(AudioVolumeInfo("2002", 50), AudioVolumeInfo("20 03", 16), AudioVolumeInfo("x", 90)), 60)
        // The capture volume is reported for own uid with source 0.
        svc.fireCaptureVolumeIndication(17, 0, 0)
        // The PCM callback gets 1920 bytes of the 4096-byte buffer, for this cid and uid 0.
        svc.fireAudioRenderPcmData(ByteArray(4096), 1920, 20, 48000, 2)
        svc.fireAudioPlaySpectrumData(ByteArray(8))
        assertEquals(listOf("speak 1 {2002=1, 2003=0}", "speak 0 {$MY_UID=1}", "pcm $cid 0 1920", "spectrum 8"), log)

        val lags = mutableListOf<String>()
        room.registerLagCallback(object : OnLagCallback {
            override fun onAnchorLag(uid: Long, level: Int) { lags += "anchor $uid $level" }
            override fun onAnchorLagV2(isCaton: Boolean, networkQuality: Int, bitrateRate: Float) { lags += "v2 $isCaton $networkQuality $bitrateRate" }
            override fun onAudienceLag(uid: String?, type: Int) { lags += "audience $type" }
            override fun onAudienceLag(uid: String?, type: Int, reason: Int) { lags += "audience $type $reason" }
        })
        // Turns on observation so publish qualities reach the lag callback.
        room.observeLivePublishQuality(true)
        val v2 = LivePublishQualityV2(800, 1000, 2, LivePublishQualityV2.RobotQuality(1))
        // V1 levels: DUMP gives anchor level 2, WEAK gives 1, and NONE reports nothing.
        svc.firePublishQuality(LivePublishQuality(2002, CatTonLeval.DUMP))
        svc.firePublishQuality(LivePublishQuality(2002, CatTonLeval.WEAK))
        svc.firePublishQuality(LivePublishQuality(2002, CatTonLeval.NONE))
        svc.firePublishQualityV2(v2) // collection off: V2 is ignored
        NewABDefine.CUSTOM_CATON_FPS_COLECT.test = NAB.B
        SettingFlags.putBoolean("custom_capture_switch", true)
        svc.firePublishQuality(LivePublishQuality(2002, CatTonLeval.HIGH)) // collection on: V1 is ignored
        // With collection on, V2 reports caton with network quality 2 and bitrate rate 0.8, which
        // equals 800 / 1000 from the quality.
        svc.firePublishQualityV2(v2)
        // Jank 0 goes to the two-argument audience lag with type 1; jank 7 goes to the
        // three-argument one with type 2 and reason 7.
        room.watchLiveCallback.onJank(0)
        room.watchLiveCallback.onJank(7)
        assertEquals(listOf("anchor 2002 2", "anchor 2002 1", "v2 true 2 0.8", "audience 1", "audience 2 7"), lags)

        val stats = mutableListOf<String>()
        room.registerLocalVideoCallback(ILocalVideoStatsCallback { stats += "local ${it.sentBitrate}" })
        room.registerRemoteVideoCallback(IRemoteVideoStatsCallback { w, h, br, _, _, _, _, _, _ -> stats += "remote $w $h $br" })
        svc.fireLocalVideoStats(LocalVideoStats(sentBitrate = 500))
        // Remote stats for 2002 reach the callback as width, height and received bitrate.
        svc.fireRemoteVideoStats("2002", RemoteVideoStats(width = 640, height = 360, receivedBitrate = 900))
        assertEquals(listOf("local 500", "remote 640 360 900"), stats)
    }

    // Other rooms' voices are subscribed once per uid, replaced, and unsubscribed.
    @Test
    fun voiceManagerSubscribesOtherRoomVoices() {
        val vm = room.getVoiceManager()
        // The duplicate 7 is subscribed once, and uid 0 is not subscribed at all.
        vm.subscribeOtherRoomVoice("c2", listOf(5L, 7L, 7L, 0L), false)
        // true replaces the set: 5 is removed, 7 is kept and 9 is added, with the removal first.
        vm.subscribeOtherRoomVoice("c2", listOf(7L, 9L), true)
        vm.unsubscribeOtherRoomVoice("c2", listOf(9L))
        vm.subscribeOtherRoomVoice("c3", listOf(4L), false)
        // Without a uid list, every uid of c3 is unsubscribed.
        vm.unsubscribeOtherRoomVoice("c3")
        // Removes what remains, here 7 in c2.
        vm.unsubscribeAllOtherRoomVoice()
        assertEquals(
            listOf("addSubscribe(c2, 5)", "addSubscribe(c2, 7)", "removeSubscribe(c2, 5)", "addSubscribe(c2, 9)", "removeSubscribe(c2, 9)",
                "addSubscribe(c3, 4)", "removeSubscribe(c3, 4)", "removeSubscribe(c2, 7)"),
            svc.calls.filter { it.contains("Subscribe(") })
    }

    // The game sub-room joins, publishes, subscribes, leaves, and reports a failed join.
    @Test
    fun gameSubRoomJoinsPublishesAndLeaves() {
        val game = room.getGameVoiceRoomHandler()!!
        val results = CopyOnWriteArrayList<String>()
        val joinCb = object : ICommonCallback<JoinRoomData> {
            override fun onSuccess(data: JoinRoomData?, vararg ext: Any?) { results += "joined ${data?.cid}" }
            override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) { results += "fail $errCode" }
        }
        // The sub-room join goes through the same joinRoom call with sub1 as its third argument,
        // and success for sub1 reports joined.
        game.tempJoinRoom(JoinRoomData("sub1", "tk"), joinCb)
        TestHost.drain()
        assertEquals("sub1", svc.lastArgs["joinRoom"]!![2])
        svc.fireJoinSuccess("sub1", "$MY_UID")
        // Publishing voice calls stopLocalAudioStream(false).
        game.startPublishVoice("sub1")
        TestHost.drain()
        assertEquals(listOf(false), svc.lastArgs["stopLocalAudioStream"])
        game.stopPublishVoice("sub1")
        game.subscribeLiveRoom("c3", listOf(5L))
        game.unSubscribeLiveRooms(hashSetOf("c3"))
        game.tempLeaveRoom("sub1", object : ICommonCallback<String> {
            override fun onSuccess(data: String?, vararg ext: Any?) { results += "left $data" }
            override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) {}
        })
        TestHost.drain()
        // Once voice is stopped and the room left, the last stopLocalAudioStream call carries
        // true.
        assertEquals(listOf(true), svc.lastArgs["stopLocalAudioStream"])
        assertTrue(svc.calls.containsAll(listOf("addSubscribe(c3, 5)", "removeSubscribe(c3, 5)", "leaveRoom($MY_UID, sub1)")))
        svc.fireLeave()
        // Two leave events produce only one left result.
        svc.fireLeave()
        // A null token still makes a join request; its failure reaches onFail with the SDK code 4.
        game.tempJoinRoom(JoinRoomData("sub2", null), joinCb)
        TestHost.drain()
        svc.fireJoinFail("sub2", 4, "no")
        assertEquals(listOf("joined sub1", "left sub1", "fail 4"), results)
    }
}
