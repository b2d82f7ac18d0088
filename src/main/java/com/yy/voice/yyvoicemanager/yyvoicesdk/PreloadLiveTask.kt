/*
 * Invoke preloads live through a non-null service's video live service, with no null check.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService

class PreloadLiveTask(private val liveService: ILiveService) : Function0<Unit> {

    override fun invoke() {
        liveService.videoLiveService.preloadLive()
    }
}
