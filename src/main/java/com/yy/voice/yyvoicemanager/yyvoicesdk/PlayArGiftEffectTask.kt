/*
 * When invoked, asks the video effect service registered with Axis to play effectFile. If no
 * service is registered, nothing is played and no result is produced.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.appbase.callback.ICommonCallback
import tv.athena.core.axis.Axis
import tv.athena.live.component.videoeffect.IVideoEffectService

class PlayArGiftEffectTask(private val effectFile: String, val listener: ICommonCallback<String>?) : Function0<Unit> {

    override fun invoke() {
        val service = Axis.getService(IVideoEffectService::class.java)
        // the effect result is reported to this task's listener
        service?.playARGiftEffect(effectFile, ArGiftEffectResultListener(this))
    }
}
