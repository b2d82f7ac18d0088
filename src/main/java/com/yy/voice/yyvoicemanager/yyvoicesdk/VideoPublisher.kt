package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.View
import com.thunder.livesdk.ThunderVideoCanvas
import com.yy.appbase.account.AccountUtil
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

/**
 * Publishes the local camera video. It holds the live service PreviewSetup creates, the preview
 * render mode, and the camera callbacks (guarded by cameraLock) told when the preview starts.
 */
class VideoPublisher(val previewMode: Int) {
    var liveService: ILiveService? = null
    val cameraLock = Any()
    val cameraCallbacks = mutableListOf<ICameraPreviewCallback>()
    private var attachedService: ILiveService? = null

    /**
     * Renders the local camera into view with the given mode, from the front or back camera.
     */
    fun bindPreview(mode: Int, service: ILiveService?, view: View, useFront: Boolean) {
        service?.videoLiveService?.apply {
            setLocalVideoCanvas(ThunderVideoCanvas(view, mode, AccountUtil.getUid().toString()))
            setLocalCanvasScaleMode(mode)
            switchFrontCamera(useFront)
        }
    }

    /**
     * The attached service replaces the one attached before, which is stopped.
     */
    fun attachService(service: ILiveService) {
        attachedService?.takeIf { it !== service }?.let { InnerMediaService.stopLiveService(it) }
        attachedService = service
    }
}
