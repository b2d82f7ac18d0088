package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

/**
 * One-shot: unregisters itself after the first onStartPreview.
 */
class PreviewStartListener(private val service: ILiveService, private val owner: PreviewSetup) : AbscThunderEventListener() {
    override fun onStartPreview() {
        super.onStartPreview()
        owner.publisher.let { publisher ->
            synchronized(publisher.cameraLock) {
                for (callback in publisher.cameraCallbacks) {
                    callback.startPreview()
                }

            }
        }
        service.unRegisterAbsThunderEventListener(this)
    }
}
