/*
 * Invoke hands the effect config to the IVideoEffectService registered with Axis, without touching
 * any live service; SetEffectRenderTask does the same for the render.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import tv.athena.core.axis.Axis
import tv.athena.live.component.videoeffect.IVideoEffectService
import tv.athena.live.component.videoeffect.render.VideoEffectConfig

class VideoEffectConfigTask(private val config: VideoEffectConfig) : Function0<Unit> {

    /**
     * With no effect service registered, the config is dropped.
     */
    override fun invoke() {
        Axis.getService(IVideoEffectService::class.java)?.setVideoEffectConfig(config)
    }
}
