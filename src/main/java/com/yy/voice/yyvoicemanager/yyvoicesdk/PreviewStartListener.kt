package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

/**
 * One-shot: unregisters itself after the first onStartPreview. It notifies every camera callback of
 * the owner's publisher (PreviewSetup), or the one preview callback (startCameraPreview).
 */
class PreviewStartListener private constructor(
    private val service: ILiveService?,
    private val owner: PreviewSetup?,
    private val callback: ICameraPreviewCallback?
) : AbscThunderEventListener() {

    constructor(service: ILiveService, owner: PreviewSetup) : this(service, owner, null)

    // With a null service it stays registered and fires on every later preview start.
    constructor(callback: ICameraPreviewCallback, service: ILiveService?) : this(service, null, callback)

    override fun onStartPreview() {
        super.onStartPreview()
        callback?.startPreview()
        owner?.publisher?.let { publisher ->
            synchronized(publisher.cameraLock) {
                for (cameraCallback in publisher.cameraCallbacks) {
                    cameraCallback.startPreview()
                }

            }
        }
        service?.unRegisterAbsThunderEventListener(this)
    }
}
