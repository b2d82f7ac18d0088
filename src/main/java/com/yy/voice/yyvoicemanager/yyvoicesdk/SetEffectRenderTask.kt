/*
 * Invoke hands the effect render to the IVideoEffectService registered with Axis; it needs no live
 * service, unlike the other tasks here.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import tv.athena.core.axis.Axis
import tv.athena.live.component.videoeffect.IVideoEffectService
import tv.athena.live.component.videoeffect.render.EffectRender

class SetEffectRenderTask(private val effectRender: EffectRender) : Function0<Unit> {

    /**
     * With no effect service registered, the render is dropped.
     */
    override fun invoke() {
        Axis.getService(IVideoEffectService::class.java)?.setEffectRender(effectRender)
    }
}
