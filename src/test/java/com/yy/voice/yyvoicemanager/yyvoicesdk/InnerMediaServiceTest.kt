/*
 * Drives InnerMediaService's static helpers against LiveServiceStandIn objects that record each
 * call as text along with its last arguments. The tests check which calls reach the service, in
 * what order and on which thread. Helpers that post to the voice thread are observed by blocking
 * that thread with a latch and then draining it through TestHost. The camera preview checks cover
 * the canvas, encoder and buffer-parameter calls and the one-shot preview-start callback. The
 * PreviewSetup checks cover creating, binding and replacing a publisher's live service.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.SurfaceView
import android.widget.FrameLayout
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import com.thunder.livesdk.video.ThunderPreviewView
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.unifyconfig.BssCode
import com.yy.appbase.unifyconfig.UnifyConfig
import com.yy.appbase.unifyconfig.config.MultiVideoEnableBufferDevicesConfig
import com.yy.appbase.unifyconfig.config.MultiVideoEnableBufferDevicesData
import com.yy.base.utils.SettingFlagBaseKeys
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.SystemUtils
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.mediav1.bean.From
import com.yy.hiyo.voice.base.mediav1.bean.MediaInterfaceStandIn
import com.yy.hiyo.voice.base.mediav1.callback.IThunderEventCallback
import com.yy.hiyo.voice.base.mediav1.service.LiveServiceStandIn
import com.yy.voice.TestHost
import com.yy.voice.mediav1impl.room.VoiceMediaRoom
import com.yy.voice.yyvoicemanager.VoiceTaskRunner
import com.yy.yylite.commonbase.hiido.HiidoStatis
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.athena.live.api.wath.bean.LineStreamInfo
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** InnerMediaService's SDK calls and events, camera preview, PreviewSetup. */
@RunWith(RobolectricTestRunner::class)
class InnerMediaServiceTest {
    private lateinit var context: Context
    /**
     * Each test instance gets a new one, so every test starts from an empty call list.
     */
    private val service = LiveServiceStandIn()

    @Before
    fun setUp() {
        context = TestHost.setUp()
    }

    /**
     * SystemUtils, SettingFlags and UnifyConfig hold process-wide values, so each value a test may
     * change is put back here to keep it from reaching later tests.
     */
    @After
    fun tearDown() {
        SystemUtils.showEnvSetting = false
        SettingFlags.putBoolean("custom_capture_switch", false)
        UnifyConfig.setConfigData(BssCode.MULTIVIDEO_ENABLE_BUFFER_DEVICES_CONFIG, null)
    }

    @Test
    fun callsReachTheServiceOnTheVoiceThreadWithTheirArguments() {
        SystemUtils.showEnvSetting = true // the preload switch then follows the local flag, on by default
        // Registering the room lets muteAllRemote("c1", true) find it by channel id; its own
        // service, roomService, is checked apart from service.
        val room = VoiceMediaRoom("c1", MediaInterfaceStandIn(context)).also { TestHost.mediaRooms.addRoom(it) }
        val roomService = room.liveService as LiveServiceStandIn
        // Runs the room's queued setup work now, so that work finishes before the voice thread is
        // blocked below.
        TestHost.drain()
        val view = FrameLayout(context)
        val line = LineStreamInfo("c1", "hd")
        var subscribed: Boolean? = null
        val gate = CountDownLatch(1)
        VoiceTaskRunner.post { gate.await(5, TimeUnit.SECONDS) } // holds the voice thread
        with(InnerMediaService) {
            joinLiveRoom(service, 7L, "tk", "c1", null, "en", "cat", "{}")
            sendRoomCommand(service, "cmd", "info", null)
            // An empty command produces no call: only one registerBroadcastByStreamRoomId appears
            // in the expected list.
            sendRoomCommand(service, "", "info", null)
            // This one helper yields two service calls, subscribeChannelVideo and
            // isVideoSubscribed(7), and the callback receives true once the voice thread runs.
            subscribeChannelVideo(service, view, 7L, "c1", true, object : ICommonCallback<Boolean> {
                override fun onSuccess(data: Boolean, vararg ext: Any?) { subscribed = data }
                override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) = fail(msg)
            })
            setRemoteMute(service, 7L, "c1", true)
            setSceneId(service, 9L)
            muteAllRemote(service)
            // This overload goes through the room registered under "c1", not through service; its
            // effects show up in roomService's last three calls.
            muteAllRemote("c1", true)
            preloadStream(service, line)
            bindLiveView(service, view, From.PREVIEW)
            setVideoProfile(service, 3)
            setVideoFps(service, 15)
            stopLocalVideo(service)
            stopPreview(service)
            // These two calls leave a single setVideoEncoderConfig entry, and it is recorded
            // before the gate opens.
            updateVideoEncoderConfig(service, 3, 4, true)
            updateVideoEncoderConfig(service, 3, 4, false)
            stopLiveService(service)
        }
        // Only the join and the encoder update run on the caller's thread; the rest waits for the voice thread.
        assertEquals(listOf("joinRoom", "setVideoEncoderConfig"), service.calls.map { it.substringBefore('(') })
        assertFalse(roomService.called("setParameters"))
        gate.countDown()
        TestHost.drain()
        // The eighth argument is filled in by the helper itself; the expected joinRoom text below
        // embeds whatever object it is.
        val join = service.lastArgs["joinRoom"]!!
        assertTrue(join[7] is JoinRoomCallback)
        // From.PREVIEW is recorded as "cdnpreview", stopLiveService becomes stopLive(), and
        // muteAllRemote(service) becomes stopAllRemoteAudioStreams(true).
        assertEquals(
            listOf(
                "joinRoom(7, tk, c1, null, en, cat, {}, ${join[7]})", "setVideoEncoderConfig(${ThunderVideoEncoderConfiguration(3, 4)})",
                "registerBroadcastByStreamRoomId(cmd, info, null)", "subscribeChannelVideo($view, 7, c1, true)",
                "isVideoSubscribed(7)", "setRemoteMute(7, c1, true)", "setSceneId(9)", "stopAllRemoteAudioStreams(true)",
                "startPreload($line)", "bindLiveView($view, cdnpreview)", "setVideoProfile(3)", "setVideoFps(15)",
                "stopLocalVideoStream(true)", "stopVideoPreview()", "stopLive()"
            ), service.calls
        )
        assertEquals(true, subscribed)
        // The group-subscribe parameter is set to false before both remote stream mutes.
        assertEquals(
            listOf("setParameters({\"JoinWithSubscribeGroup\":false})", "stopAllRemoteAudioStreams(true)", "stopAllRemoteVideoStreams(true)"),
            roomService.calls.takeLast(3)
        )
    }

    @Test
    fun sdkAuthResultsOfTheRegisteredListenerAreReported() {
        // Turns on the global metric switch for the two events; the finally block turns it off
        // even if firing throws.
        SettingFlagBaseKeys.normalMetricSwitchOn = true
        try {
            InnerMediaService.addEventCallback(service, object : IThunderEventCallback {})
            // Drains queued work so the listener is in place before any event fires.
            TestHost.drain()
            service.fireThunderEvent { it.onSdkAuthResult(0) }
            service.fireThunderEvent { it.onSdkAuthResult(10006) }
        } finally {
            SettingFlagBaseKeys.normalMetricSwitchOn = false
        }
        // Each auth result is recorded under uri "mediaauth" with its code as a string, in firing
        // order.
        assertEquals(listOf("0", "10006"), HiidoStatis.returnCodes.filter { it.uri == "mediaauth" }.map { it.code })
    }

    @Test
    fun cameraPreviewBindsTheCanvasAndTellsTheCallbackOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val view = ThunderPreviewView(activity)
        var told = 0
        // A device list that holds this model in upper case, with the first field null, leads to
        // enableVideoPublishBufferProcess being set to true below.
        UnifyConfig.setConfigData(
            BssCode.MULTIVIDEO_ENABLE_BUFFER_DEVICES_CONFIG,
            MultiVideoEnableBufferDevicesConfig(MultiVideoEnableBufferDevicesData(null, listOf(Build.MODEL.uppercase())))
        )
        InnerMediaService.startCameraPreview(service, 7L, view, "c1", 5, ICameraPreviewCallback { told++ })
        assertEquals(
            listOf(
                "registerAbsThunderEventListener", "setLocalVideoCanvas", "setLocalVideoCanvas", "setLocalCanvasScaleMode",
                "setVideoEncoderConfig", "setParameters", "startVideoPreview", "stopLocalVideoStream", "observeLivePublishQuality"
            ), service.calls.map { it.substringBefore('(') }
        )
        // The canvas holds the preview view, 2, and the uid 7 as text; the encoder config pairs 3
        // with the 5 passed in.
        assertEquals(listOf(ThunderVideoCanvas(view, 2, "7")), service.lastArgs["setLocalVideoCanvas"])
        assertEquals(listOf(ThunderVideoEncoderConfiguration(3, 5)), service.lastArgs["setVideoEncoderConfig"])
        assertEquals(listOf("{\"enableVideoPublishBufferProcess\":true}"), service.lastArgs["setParameters"])
        assertEquals(listOf("c1", view), service.lastArgs["startVideoPreview"])
        // stopLocalVideoStream receives false, so the local stream is not stopped.
        assertEquals(listOf(false), service.lastArgs["stopLocalVideoStream"])
        // The first preview-start tells the callback and removes the registered listener, so the
        // second reaches nobody: told stays 1 and the listener list is empty.
        service.firePreviewStart()
        service.firePreviewStart()
        assertEquals(1, told)
        assertTrue(service.listeners.isEmpty())
        // Custom capture hands the camera the activity; a config that is switched off sets no buffer parameter.
        SettingFlags.putBoolean("custom_capture_switch", true)
        UnifyConfig.setConfigData(
            BssCode.MULTIVIDEO_ENABLE_BUFFER_DEVICES_CONFIG,
            MultiVideoEnableBufferDevicesConfig(MultiVideoEnableBufferDevicesData(false, listOf(Build.MODEL)))
        )
        val other = LiveServiceStandIn()
        InnerMediaService.startCameraPreview(other, 7L, view, "c1", 5, ICameraPreviewCallback { })
        assertEquals(listOf(activity), other.lastArgs["setCustomVideoCamera"])
        assertFalse(other.called("setParameters"))
    }

    @Test
    fun previewSetupCreatesALiveServiceAndBindsThePreview() {
        // The publisher's cameraCallbacks receive the preview-start notice; told counts how often.
        val publisher = VideoPublisher(1)
        var told = 0
        publisher.cameraCallbacks.add(ICameraPreviewCallback { told++ })
        val view = ThunderPreviewView(context).apply { addView(SurfaceView(context)) }
        val before = LiveServiceStandIn.instances.size
        // PreviewSetup is invoked as a function; it creates one new LiveServiceStandIn, seen in
        // the instance count, and stores it in publisher.liveService.
        PreviewSetup(publisher, view, true)()
        val first = LiveServiceStandIn.last()
        assertEquals(before + 1, LiveServiceStandIn.instances.size)
        assertSame(first, publisher.liveService)
        // With true as the third argument, the first four calls turn picture record mode off, bind
        // a canvas for our uid with 1, set scale mode 1 and call switchFrontCamera(true).
        assertEquals(
            listOf(
                "setRecordModePicture(false)", "setLocalVideoCanvas(${ThunderVideoCanvas(view, 1, "${TestHost.MY_UID}")})",
                "setLocalCanvasScaleMode(1)", "switchFrontCamera(true)"
            ), first.calls.take(4)
        )
        assertEquals(listOf(ThunderVideoEncoderConfiguration(0, 4)), first.lastArgs["setVideoEncoderConfig"])
        first.firePreviewStart()
        first.firePreviewStart()
        assertEquals(1, told)
        // A second run takes a new service and stops the one it replaces.
        PreviewSetup(publisher, view, false)()
        // Drains queued work before checking that the replaced service got stopLive and the new
        // one did not.
        TestHost.drain()
        assertNotSame(first, publisher.liveService)
        assertTrue(first.called("stopLive"))
        assertFalse(LiveServiceStandIn.last().called("stopLive"))
    }
}
