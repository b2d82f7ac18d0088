/*
 * Prepares the app-wide state the tests need and waits out posted work. setUp stores the
 * Robolectric application as the runtime context, signs in MY_UID, and registers new user-info,
 * channel-center, video-play and media-room services with ServiceManagerProxy. The fields keep
 * three of those services so tests can seed or inspect them. drain then runs posted work across
 * the voice thread, the task executor and the main looper.
 */
package com.yy.voice

import android.content.Context
import android.os.Looper
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.service.IUserInfoService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.service.UserInfoServiceStandIn
import com.yy.base.env.RuntimeContext
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.channel.base.ChannelCenterServiceStandIn
import com.yy.hiyo.channel.base.IChannelCenterService
import com.yy.hiyo.videorecord.IVideoPlayService
import com.yy.hiyo.videorecord.VideoPlayServiceStandIn
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService
import com.yy.hiyo.voice.base.mediav1.service.MediaRoomServiceStandIn
import com.yy.voice.yyvoicemanager.VoiceTaskRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Does the app's part for the tests: its context, the signed-in uid and its services; and waits out posted work. */
object TestHost {
    const val MY_UID = 1001L

    lateinit var userInfo: UserInfoServiceStandIn
    lateinit var channels: ChannelCenterServiceStandIn
    lateinit var mediaRooms: MediaRoomServiceStandIn

    /**
     * Call this before building anything that looks up these services; each call makes new service
     * objects and registers them again, replacing the earlier ones.
     */
    fun setUp(): Context {
        val context = RuntimeEnvironment.getApplication()
        RuntimeContext.sApplicationContext = context
        AccountUtil.setUid(MY_UID)
        userInfo = UserInfoServiceStandIn()
        channels = ChannelCenterServiceStandIn()
        mediaRooms = MediaRoomServiceStandIn()
        ServiceManagerProxy.registerService(IUserInfoService::class.java, userInfo)
        ServiceManagerProxy.registerService(IChannelCenterService::class.java, channels)
        ServiceManagerProxy.registerService(IVideoPlayService::class.java, VideoPlayServiceStandIn())
        ServiceManagerProxy.registerService(IMediaRoomService::class.java, mediaRooms)
        return context
    }

    /** Runs what is queued on the voice thread, the executor's worker and the main looper, until all are quiet. */
    fun drain(rounds: Int = 3) {
        // Runs several rounds because a task on one queue can post more work to another. Each
        // round waits up to five seconds for a latch task on the voice thread and on the executor,
        // then idles the main looper.
        repeat(rounds) {
            val voice = CountDownLatch(1)
            VoiceTaskRunner.post { voice.countDown() }
            voice.await(5, TimeUnit.SECONDS)
            val worker = CountDownLatch(1)
            YYTaskExecutor.execute({ worker.countDown() }, 0L)
            worker.await(5, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
