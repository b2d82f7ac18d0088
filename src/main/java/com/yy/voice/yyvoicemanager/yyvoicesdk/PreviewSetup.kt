/*
 * When invoked as a function, it gives its VideoPublisher a fresh live service and binds the
 * preview view to it. If the service was created, it registers a one-shot PreviewStartListener
 * that notifies the publisher's camera callbacks. It then attaches the service to the publisher
 * and sets the encoder configuration.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.SurfaceView
import android.view.View
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import com.thunder.livesdk.video.ThunderPreviewView
import com.yy.appbase.extension.getChildren
import com.yy.base.env.RuntimeContext
import com.yy.voice.mediav1impl.MediaV1Provider

class PreviewSetup(
    val publisher: VideoPublisher,
    private val view: View,
    private val useFront: Boolean
) :
    () -> Unit {
    override fun invoke() {
        publisher.liveService = MediaV1Provider.createLiveService()
        publisher.liveService?.videoLiveService?.setRecordModePicture(false)
        publisher.bindPreview(publisher.previewMode, publisher.liveService, view, useFront)
        publisher.liveService?.let { service ->
            service.registerAbsThunderEventListener(PreviewStartListener(service, this))
            publisher.attachService(service)
            service.videoLiveService?.setVideoEncoderConfig(
                ThunderVideoEncoderConfiguration(
                    0,
                    4
                )
            )
            (view as? ThunderPreviewView)?.getChildren()?.forEach {
                if (it is SurfaceView) {
                    // Unless top windows are limited, SurfaceViews inside a ThunderPreviewView are
                    // raised to draw above the window.
                    if (!RuntimeContext.sLimitTopWindow) {
                        it.setZOrderOnTop(true)
                        it.setZOrderMediaOverlay(true)
                    }
                }
            }
        }
    }
}
