package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

/**
 * Notifies the preview callback once and then unregisters itself.
 */
class PreviewStartListener(private val callback: ICameraPreviewCallback, private val service: ILiveService?) : AbscThunderEventListener() {

    override fun onStartPreview() {
        super.onStartPreview()
        callback.startPreview()
        // Unregistering after the callback makes this one-shot. With a null service it stays
        // registered and fires on every later preview start.
        service?.unRegisterAbsThunderEventListener(this)
    }

}
