/*
 * Sends effect setup and an effect file through InnerMediaService, first with no
 * IVideoEffectService registered in Axis and then with a recording one. The effect itself ends up
 * in VideoEffectController.current, and the config, render and file path reach the service in that
 * order. The listener handed to playARGiftEffect forwards success and failure to the caller's
 * callback.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.appbase.callback.ICommonCallback
import com.yy.hiyo.voice.base.bean.VideoEffect
import com.yy.voice.TestHost
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.axis.Axis
import tv.athena.live.component.videoeffect.IARGiftEffectListener
import tv.athena.live.component.videoeffect.IVideoEffectService
import tv.athena.live.component.videoeffect.render.EffectRender
import tv.athena.live.component.videoeffect.render.VideoEffectConfig

/** Video effects through InnerMediaService to the live SDK's effect service. */
@RunWith(RobolectricTestRunner::class)
class VideoEffectTest {
    private class Effects : IVideoEffectService {
        /**
         * All three overrides append to this one list, so its order is the call order across them.
         */
        val calls = mutableListOf<Any>()
        /**
         * Holds the listener from the latest playARGiftEffect, so the test can fire its results
         * later.
         */
        var listener: IARGiftEffectListener? = null
        override fun playARGiftEffect(effectPath: String, listener: IARGiftEffectListener?) {
            calls += effectPath
            this.listener = listener
        }
        override fun setVideoEffectConfig(config: VideoEffectConfig) { calls += config }
        override fun setEffectRender(effectRender: EffectRender) { calls += effectRender }
    }

    /**
     * Clears the registration made in the test, so a later test starts with no effect service.
     */
    @After
    fun tearDown() = Axis.registerService(IVideoEffectService::class.java, null)

    @Test
    fun effectsReachTheEffectServiceAndItsResultReachesTheCaller() {
        TestHost.setUp()
        val results = mutableListOf<String>()
        val callback = object : ICommonCallback<String> {
            override fun onSuccess(data: String, vararg ext: Any?) { results += "ok $data" }
            override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) { results += "fail $errCode $msg" }
        }
        InnerMediaService.loadEffectFile("a.zip", callback) // no effect service: nothing played, nothing told
        TestHost.drain()
        val effects = Effects()
        Axis.registerService(IVideoEffectService::class.java, effects)
        val effect = VideoEffect()
        val config = VideoEffectConfig()
        val render = object : EffectRender {}
        InnerMediaService.setVideoEffect(effect)
        InnerMediaService.setVideoEffectConfig(config)
        InnerMediaService.setEffectRender(render)
        InnerMediaService.loadEffectFile("b.zip", callback)
        TestHost.drain()
        assertSame(effect, VideoEffectController.current)
        // setVideoEffect adds nothing here, and a.zip is absent because it was sent before the
        // service was registered.
        assertEquals(listOf(config, render, "b.zip"), effects.calls)
        // Nothing is reported until the effect service's listener fires.
        assertTrue(results.isEmpty())
        effects.listener!!.onSuccess("/fx/b")
        // Both results are forwarded, so the callback is not dropped after the first one.
        effects.listener!!.onFail(3, "bad")
        assertEquals(listOf("ok /fx/b", "fail 3 bad"), results)
    }
}
