package com.yy.voice.yyvoicemanager.yyvoicesdk

import tv.athena.live.component.videoeffect.IARGiftEffectListener

/**
 * Hands the effect service's AR gift result to the task's listener.
 */
class ArGiftEffectResultListener(private val task: PlayArGiftEffectTask) : IARGiftEffectListener {

    override fun onSuccess(effectPath: String) {
        task.listener?.onSuccess(effectPath)
    }

    override fun onFail(code: Int, msg: String?) {
        task.listener?.onFail(code, msg)
    }
}
