/*
 * Invoke sets the video fps on the video live service; it is skipped if either service is null.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService

class SetVideoFpsTask(private val liveService: ILiveService?, private val fps: Int) : Function0<Unit> {

    override fun invoke() {
        liveService?.videoLiveService?.setVideoFps(fps)
    }
}
