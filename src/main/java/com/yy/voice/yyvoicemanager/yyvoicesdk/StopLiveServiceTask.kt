/*
 * Invoke stops live by calling the non-null service directly.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService

class StopLiveServiceTask(private val liveService: ILiveService) : Function0<Unit> {

    override fun invoke() {
        liveService.stopLive()
    }
}
