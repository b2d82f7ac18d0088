/*
 * Runs VoiceMediaRoom's multi-video mode against the LiveServiceStandIn the room creates, with a
 * laid-out FrameLayout as the container. In anchor mode each other user on the list is subscribed
 * and laid out, our preview fills our slot, and the positions go to the SDK. When we are not on
 * the list, the room plays the mixed CDN stream as audience and lays users out from the mix info.
 * The helpers follow the order the room expects: prepare, init the container, lay it out, join,
 * then register a layout listener.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.impls

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.yy.appbase.data.UserInfoBean
import com.thunder.livesdk.ThunderEventHandler.AudioVolumeInfo
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import com.yy.appbase.live.LiveCallback
import com.yy.base.startup.ActivityStackManager
import com.yy.hiyo.channel.base.SeatStatusUtils
import com.yy.hiyo.voice.base.bean.MicInfo
import com.yy.hiyo.voice.base.bean.MicStatusBean
import com.yy.hiyo.voice.base.bean.VideoPositionWrapper
import com.yy.hiyo.voice.base.channelvoice.IMultiVideoEventHandler
import com.yy.hiyo.voice.base.channelvoice.MultiVideoConfig
import com.yy.hiyo.voice.base.channelvoice.OnVideoLayoutChangeListener
import com.yy.hiyo.voice.base.mediav1.bean.MediaInterfaceStandIn
import com.yy.hiyo.voice.base.mediav1.service.LiveServiceStandIn
import com.yy.voice.R
import com.yy.voice.TestHost
import com.yy.voice.TestHost.MY_UID
import com.yy.voice.mediav1impl.room.VoiceMediaRoom
import com.yy.voice.yyvoicemanager.yyvoicesdk.InnerMediaService
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.utils.VideoLayoutUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import tv.athena.live.api.videoarea.VideoPositionWrapper as AthWrapper
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo

@RunWith(RobolectricTestRunner::class)
class MultiVideoWatcherTest {
    private val cid = "mv1"
    /**
     * owner is the anchor id the event handler gives the room; a and b are two other users.
     */
    private val owner = 3003L
    private val a = 2002L
    private val b = 2003L
    private lateinit var room: VoiceMediaRoom
    private lateinit var sdk: LiveServiceStandIn
    private val layouts = mutableListOf<List<VideoPositionWrapper>>()
    /**
     * Each delivered layout is copied, so later changes to the passed list do not alter what was
     * recorded.
     */
    private val listener = OnVideoLayoutChangeListener { layouts.add(ArrayList(it)) }
    private val events = mutableListOf<String>()
    private val live = object : LiveCallback {
        override fun onVideoStart(anchorId: Long, width: Int, height: Int, isCdn: Boolean) { events += "start $anchorId $isCdn" }
        override fun onVideoStreamOpen(anchorId: Long) { events += "open $anchorId" }
        override fun onSourceChange(isCdn: Boolean) { events += "cdn $isCdn" }
    }

    private fun container(): FrameLayout = FrameLayout(RuntimeEnvironment.getApplication())

    /**
     * The handler always returns owner; the other arguments are null or the given config.
     */
    private fun init(v: FrameLayout, config: MultiVideoConfig = MultiVideoConfig()) =
        room.initMultipleVideoContainer(v, null, IMultiVideoEventHandler { owner }, null, config)

    /**
     * Measures and lays out the view at an exact size, 1080x1920 unless given, so the room has a
     * container size to lay users out in.
     */
    private fun layOut(v: View, w: Int = 1080, h: Int = 1920) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, w, h)
    }

    private fun join() {
        room.join()
        // Joins the SDK side with our uid and channel, then fires join success for our uid; each
        // step is drained so posted work runs before the next.
        InnerMediaService.joinLiveRoom(sdk, MY_UID, null, cid, null, null, null, null)
        TestHost.drain()
        sdk.fireJoinSuccess(cid, "$MY_UID")
        TestHost.drain()
    }

    /** The room as the app opens it: prepared, container laid out, joined, a layout listener registered. */
    private fun open(config: MultiVideoConfig = MultiVideoConfig()): FrameLayout {
        newRoom()
        val v = container()
        init(v, config)
        layOut(v)
        join()
        room.audienceRegisterMultiVideoLayoutChangeListener(listener, false)
        TestHost.drain()
        return v
    }

    private fun newRoom() {
        val context = TestHost.setUp()
        ActivityStackManager.getInstance().setCurrentActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        room = VoiceMediaRoom(cid, MediaInterfaceStandIn(context))
        // The room builds its own LiveServiceStandIn, so the latest instance is the one it drives.
        sdk = LiveServiceStandIn.last()
        room.registerLiveCallback(live)
        room.prepareMultiVideo()
    }

    private fun update(vararg users: Long) {
        // Every user gets 1 as its second field, and seats are numbered from 1 in list order.
        room.updateMultipleVideo(ArrayList(users.mapIndexed { i, uid -> MicInfo(uid, 1, i + 1) }))
        TestHost.drain()
    }

    private fun count(call: String) = sdk.calls.count { it == call }

    /**
     * Renders the latest layout as "uid x,y widthxheight" lines for compact comparison.
     */
    private fun slots() = layouts.last().map { "${it.uid} ${it.x},${it.y} ${it.width}x${it.height}" }

    @Test
    fun anchorModeSubscribesLaysOutAndTearsDown() {
        val v = open()
        // Three users in a 1080x1920 container give a grid of 540x960 cells, filled left to right
        // and then down: us at 0,0, a at 540,0, b at 0,960.
        update(MY_UID, a, b)
        // The preview view from startVideoPreview is attached to the container at our cell's size.
        val preview = sdk.lastArgs["startVideoPreview"]!![1] as View
        assertEquals(cid, sdk.lastArgs["startVideoPreview"]!![0])
        assertSame(v, preview.parent)
        assertEquals(listOf(540, 960, View.VISIBLE), listOf(preview.layoutParams.width, preview.layoutParams.height, preview.visibility))
        assertEquals(1, count("setRemoteVideoQuality($cid, $a, 2)"))
        assertEquals(1, count("setRemoteVideoQuality($cid, $b, 2)"))
        assertEquals(listOf("$MY_UID 0,0 540x960", "$a 540,0 540x960", "$b 0,960 540x960"), slots())
        assertEquals(layouts.last().map { VideoLayoutUtils.toAthWrapper(it) }, sdk.lastArgs["setVideoPositions"]!![0])
        // A remote play first reports the source as not CDN, then the video start for a.
        sdk.fireRemoteVideoPlay("$a", 320, 240)
        assertEquals(listOf("cdn false", "start $a false"), events)

        // Dropping b from the list unsubscribes only b; a keeps its subscription.
        update(MY_UID, a)
        assertEquals(1, count("unsubscribeRemoteVideo($cid, $b)"))
        assertEquals(0, count("unsubscribeRemoteVideo($cid, $a)"))
        assertEquals(listOf(MY_UID, a), layouts.last().map { it.uid })

        // Stopping unsubscribes the remaining user, stops our video and preview, empties the
        // container and clears the watch view.
        room.stopMultiVideo()
        TestHost.drain()
        assertEquals(1, count("unsubscribeRemoteVideo($cid, $a)"))
        assertTrue(sdk.called("stopLocalVideoStream") && sdk.called("stopVideoPreview"))
        assertEquals(0, v.childCount)
        assertNull(room.getMultiLiveWatchView())
    }

    @Test
    fun listBeforeJoinAndLayoutIsReplayedWhenBothAreReady() {
        newRoom()
        val v = container()
        init(v)
        // The list arrives before the join and before the container has a size.
        update(MY_UID, a)
        join()
        // Joining alone subscribes no one while the container is unmeasured.
        assertFalse(sdk.called("setRemoteVideoQuality"))
        layOut(v)
        TestHost.drain()
        // Once the container is laid out, the stored list is applied exactly once.
        assertEquals(1, count("setRemoteVideoQuality($cid, $a, 2)"))
        assertTrue(sdk.called("startVideoPreview"))
    }

    @Test
    fun clientRoleStepsAt3And6UsersAndConnectingUsersGetMicSlots() {
        open(MultiVideoConfig(shouldMuteAllVoice = true))
        update(MY_UID, a, b)
        // Three users give role 3, and shouldMuteAllVoice leads to a stopAllRemoteAudioStreams
        // call.
        assertEquals(ThunderVideoEncoderConfiguration(3, 3), sdk.lastArgs["setVideoEncoderConfig"]!![0])
        assertTrue(sdk.called("stopAllRemoteAudioStreams"))
        // Pairs of user count and expected role: 4 and 6 users give 2, 7 give 1, and dropping back
        // to 3 restores 3.
        val steps = listOf(4 to 2, 7 to 1, 6 to 2, 3 to 3)
        // Each list puts us first, then a, a+1 (which is b), and so on up to n users.
        steps.forEach { (n, role) ->
            update(*LongArray(n) { if (it == 0) MY_UID else a + it - 1 })
            assertEquals("$n users", ThunderVideoEncoderConfiguration(3, role), sdk.lastArgs["setVideoEncoderConfig"]!![0])
        }
        // b, given 2 instead of 1, loses its video subscription and is laid out as a mic slot
        // while the other two stay video.
        room.updateMultipleVideo(arrayListOf(MicInfo(MY_UID, 1), MicInfo(a, 1), MicInfo(b, 2)))
        TestHost.drain()
        assertEquals(1, count("unsubscribeRemoteVideo($cid, $b)"))
        assertEquals(listOf(VideoLayoutUtils.TYPE_VIDEO, VideoLayoutUtils.TYPE_VIDEO, VideoLayoutUtils.TYPE_MIC), layouts.last().map { it.type })
    }

    /** Anchor mode first, then a re-init and a list without us: the mixed CDN stream plays. */
    private fun toAudience() {
        // Starts in anchor mode with us on the list, then re-inits with a fresh laid-out
        // container.
        open()
        update(MY_UID, a, b)
        val v = container()
        init(v)
        layOut(v)
        events.clear()
        // A list without us switches to audience; the recommended line that names owner then opens
        // the CDN stream.
        update(a, b)
        sdk.fireRecommendLineStream(listOf(LineStreamInfo(cid, "sd", listOf(owner))))
        TestHost.drain()
        assertEquals(listOf("cdn true", "open $owner"), events)
        // The player's view sits inside the room's watch view.
        assertSame(room.getMultiLiveWatchView(), sdk.players.last().view.parent)
    }

    @Test
    fun audienceModeLaysOutTheMixAndFallsBackToAnchorOnFailure() {
        toAudience()
        TestHost.mediaRooms.addRoom(room)
        // The mix is 1080x1920 with a filling the top half; a keeps that rectangle, while b,
        // absent from the mix, gets a 270x270 slot at the origin.
        sdk.firePlayerMixVideoInfo(1080, 1920, 0, arrayListOf(ATHMixLayoutVideoInfo("$a", 0, 0, 1080, 960)))
        TestHost.drain()
        assertEquals(listOf("$a 0,0 1080x960", "$b 0,0 270x270"), slots())
        // CDN ended with no mic info: waits.
        sdk.fireAudienceCDNStatus(AudienceCDNStatus.END)
        sdk.firePlayerError(1)
        TestHost.drain()
        // No new subscription: a's quality call is still the single one from anchor mode.
        assertEquals(1, count("setRemoteVideoQuality($cid, $a, 2)"))
        // With mic info it falls back to anchor mode: the audience watch is released (its view
        // rebound, the remote streams unmuted) and the users are subscribed again.
        (sdk.audioLiveService.micInfos as MutableList<Any>).add(a)
        val binds = sdk.calls.count { it.startsWith("bindLiveView(") }
        sdk.firePlayerError(1)
        TestHost.drain()
        assertEquals(binds + 1, sdk.calls.count { it.startsWith("bindLiveView(") })
        assertEquals(listOf(listOf(false), listOf(false)), listOf(sdk.lastArgs["stopAllRemoteAudioStreams"], sdk.lastArgs["stopAllRemoteVideoStreams"]))
        // Each user's quality is now set a second time, once for each anchor-mode subscription.
        assertEquals(2, count("setRemoteVideoQuality($cid, $a, 2)"))
        assertEquals(2, count("setRemoteVideoQuality($cid, $b, 2)"))
        assertEquals("cdn false", events.last())
    }

    @Test
    fun takingASeatSwitchesAudienceToAnchor() {
        toAudience()
        val binds = sdk.calls.count { it.startsWith("bindLiveView(") }
        // Putting us back on the list switches to anchor mode with the same release and
        // resubscription as the fallback.
        update(MY_UID, a, b)
        assertEquals(binds + 1, sdk.calls.count { it.startsWith("bindLiveView(") })
        assertEquals(2, count("setRemoteVideoQuality($cid, $a, 2)"))
        assertEquals("cdn false", events.last())
        // The fourth argument of setVideoPositions is the room's watch view.
        assertSame(room.getMultiLiveWatchView(), (sdk.lastArgs["setVideoPositions"]!![3]))
    }

    @Test
    fun micStatusSpeakingNickMiniAndUserInfo() {
        open(MultiVideoConfig(showVideoNick = true))
        // Gives b a nick, which the mic view shows once b is a mic slot.
        TestHost.userInfo.putUserInfo(UserInfoBean(b, "Bee"))
        room.updateMultipleVideo(arrayListOf(MicInfo(MY_UID, 1), MicInfo(a, 1), MicInfo(b, 2)))
        TestHost.drain()
        // The mic view's first child is b's nick text, and its second is b's seat.
        val mic = room.getMultiVideoMicView()!!
        assertEquals("Bee", (mic.getChildAt(0) as TextView).text.toString())
        // A closed-mic flag makes the seat's mic icon visible, with the seat at 270x270.
        room.updateMultiMicStatus(arrayListOf(MicStatusBean(b, SeatStatusUtils.FLAG_MIC_CLOSE)))
        val seat = mic.getChildAt(1)
        assertEquals(listOf(270, 270, View.VISIBLE), listOf(seat.layoutParams.width, seat.layoutParams.height, seat.findViewById<View>(R.id.ivMic).visibility))
        // Clearing the flag and reporting volume 50 for b switches the ring background to the
        // speaking drawable.
        room.updateMultiMicStatus(arrayListOf(MicStatusBean(b, 0)))
        sdk.firePlayVolumeIndication(arrayOf(AudioVolumeInfo("$b", 50)), 50)
        TestHost.drain()
        assertEquals(R.drawable.bg_round_mic_specking, shadowOf(seat.findViewById<View>(R.id.ivRingBg).background).createdFromResId)
        // Mini: the SDK's positions and our preview follow the smaller container.
        val small = container()
        // A 360x640 container makes the first SDK position and our preview 180x640.
        layOut(small, 360, 640)
        room.updateMini(small, true)
        TestHost.drain()
        assertEquals(listOf(180, 640), (sdk.lastArgs["setVideoPositions"]!![0] as List<*>).map { (it as AthWrapper).width to it.height }.first().toList())
        val preview = sdk.lastArgs["startVideoPreview"]!![1] as View
        assertEquals(listOf(180, 640), listOf(preview.layoutParams.width, preview.layoutParams.height))
        // The user info on the mics hides 30 s after prepareMultiVideo.
        assertEquals(View.VISIBLE, mic.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(View.GONE, mic.visibility)
    }
}
