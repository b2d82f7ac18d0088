/*
 * Drives one VoiceMediaRoom through a whole session in a single Robolectric test and prints what
 * its callbacks receive. The run sets the app context and uid, registers services with
 * ServiceManagerProxy, then builds and registers the room. It then joins, watches the anchor's hd
 * line, publishes audio, sends one media extra info and leaves. The SDK's answers come from the
 * fire methods of the room's liveService, cast to LiveServiceStandIn. Each step is followed by
 * drain, so work posted to VoiceTaskRunner and the main looper has run before the next event
 * fires.
 */
package com.yy.voice.example

import android.os.Looper
import android.widget.FrameLayout
import com.thunder.livesdk.ThunderEventHandler.AudioVolumeInfo
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.live.LiveCallback
import com.yy.appbase.service.IUserInfoService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.service.UserInfoServiceStandIn
import com.yy.base.env.RuntimeContext
import com.yy.hago.media.MediaEntity
import com.yy.hago.media.MediaEntitySend
import com.yy.hiyo.channel.base.ChannelCenterServiceStandIn
import com.yy.hiyo.channel.base.IChannelCenterService
import com.yy.hiyo.videorecord.IVideoPlayService
import com.yy.hiyo.videorecord.VideoPlayServiceStandIn
import com.yy.hiyo.voice.base.bean.event.VoiceCallBack
import com.yy.hiyo.voice.base.mediav1.bean.MediaInterfaceStandIn
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService
import com.yy.hiyo.voice.base.mediav1.service.LiveServiceStandIn
import com.yy.hiyo.voice.base.mediav1.service.MediaRoomServiceStandIn
import com.yy.voice.mediav1impl.room.VoiceMediaRoom
import com.yy.voice.yyvoicemanager.VoiceTaskRunner
import com.yy.voice.yyvoicemanager.yyvoicesdk.InnerMediaService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.live.api.wath.bean.LineStreamInfo
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The example: the app's part of one media room, run under Robolectric (the Android host here).
 * Run it with `mvn test -Pexample`; it prints what the app's callbacks received.
 */
@RunWith(RobolectricTestRunner::class)
class VoiceRoomExample {
    /**
     * Channel id used for the channel type entry, the room, the join and the line stream.
     */
    private val cid = "room-1"
    /**
     * Our uid: set in AccountUtil, on the room and in the join, and sent as the string "1001" in
     * the join success.
     */
    private val myUid = 1001L
    /**
     * The anchor whose hd line is watched and whose volume is reported.
     */
    private val anchorUid = 2002L

    /** The room keeps its callbacks weakly, so the app holds them. */
    private val liveCallback = object : LiveCallback {
        override fun onVideoStart(anchorId: Long, width: Int, height: Int, isCdn: Boolean) =
            say("onVideoStart anchor=$anchorId size=${width}x$height cdn=$isCdn")
    }

    private val voiceCallback = object : VoiceCallBack {
        override fun onJoinChannelSuccess(room: String?, uid: Long, elapsed: Int) =
            say("onJoinChannelSuccess room=$room uid=$uid")

        override fun onMicStatus(open: Boolean) = say("onMicStatus open=$open")

        override fun onSpeakingChanged(speakers: MutableMap<Long, Int>?, source: Int) =
            say("onSpeakingChanged speakers=$speakers source=$source")
    }

    @Test
    fun run() {
        // The app's part: its context, the signed-in user and its services.
        val context = RuntimeEnvironment.getApplication()
        // Set before any service or room below is created.
        RuntimeContext.sApplicationContext = context
        // VideoPublisher and VideoViewManager read our own uid from AccountUtil.getUid().
        AccountUtil.setUid(myUid)
        ServiceManagerProxy.registerService(IUserInfoService::class.java, UserInfoServiceStandIn())
        // cid is entered in channelTypes as true before the service is registered.
        ServiceManagerProxy.registerService(
            IChannelCenterService::class.java, ChannelCenterServiceStandIn().apply { channelTypes[cid] = true })
        ServiceManagerProxy.registerService(IVideoPlayService::class.java, VideoPlayServiceStandIn())
        // Kept in a local so the room can be added to it once it is built.
        val rooms = MediaRoomServiceStandIn()
        ServiceManagerProxy.registerService(IMediaRoomService::class.java, rooms)

        val room = VoiceMediaRoom(cid, MediaInterfaceStandIn(context))
        rooms.addRoom(room)
        room.setUid(myUid)
        room.registerLiveCallback(liveCallback)
        room.registerVoiceCallback(voiceCallback)

        // Join the channel's media; the SDK answers with join success.
        room.join()
        // The join goes through the room's live service with our uid, a fixed token and cid; the
        // remaining arguments are null.
        InnerMediaService.joinLiveRoom(room.liveService, myUid, "token", cid, null, "en", null, null)
        drain()
        // Throws ClassCastException if the room's service is of another type.
        val sdk = room.liveService as LiveServiceStandIn
        sdk.fireJoinSuccess(cid, myUid.toString())
        drain()

        // The room's CDN lines arrive; watch the anchor in hd.
        room.listenerLineInfo(false)
        drain()
        // Fired after listenerLineInfo's work has drained: one line of cid at "hd" that carries
        // only the anchor.
        sdk.fireRecommendLineStream(listOf(LineStreamInfo(cid, "hd", listOf(anchorUid))))
        drain()
        room.startWatchVideo(anchorUid, "hd", FrameLayout(context), null)
        drain()
        say("SDK plays: ${sdk.players}")
        // liveCallback's format would print these as size=720x1280.
        sdk.firePlayerVideoPlay(720, 1280)
        drain()

        // Publish mic audio and hear the volume report.
        room.enablePublishAudio(1)
        // One entry for "2002" at volume 80, with a total of 80.
        sdk.firePlayVolumeIndication(arrayOf(AudioVolumeInfo(anchorUid.toString(), 80)), 80)
        drain()

        // Send one media extra info.
        room.startSendMediaExtraInfo(MediaEntity(bizCode = 7))
        drain()
        // If sendMediaExtraInfo was never called, the lookup yields null and the cast throws.
        val sent = sdk.lastArgs["sendMediaExtraInfo"]?.get(0) as ByteBuffer
        // Copies the remaining bytes through a duplicate, so sent's own position does not move,
        // then decodes them as MediaEntitySend.
        say("SDK sent media extra info: " + MediaEntitySend.ADAPTER.decode(ByteArray(sent.remaining()).also { sent.duplicate().get(it) }))
        room.leave()
        // Lets the leave work run before the test returns.
        drain()
    }

    /**
     * The "EXAMPLE " prefix marks these lines in the test output.
     */
    private fun say(line: String) = println("EXAMPLE $line")

    /**
     * Three rounds. Each waits for a marker posted to VoiceTaskRunner, then runs the main looper's
     * pending work, so work that one side posts to the other also gets a turn.
     */
    private fun drain() = repeat(3) {
        val done = CountDownLatch(1)
        VoiceTaskRunner.post { done.countDown() }
        // Waits at most 5 seconds and ignores whether the marker ran, so a stuck runner slows the
        // test but does not hang it.
        done.await(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
