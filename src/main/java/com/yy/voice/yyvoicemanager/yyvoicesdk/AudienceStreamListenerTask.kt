/*
 * Invoke passes the stored function to setAudienceLineStreamInfoListener; with a null service or
 * video service, nothing happens.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.api.wath.AudienceLineStreamInfoListener

class AudienceStreamListenerTask(
    private val liveService: ILiveService?,
    private val listener: (AudienceLineStreamInfoListener) -> Unit
) : Function0<Unit> {

    override fun invoke() {
        liveService?.videoLiveService?.setAudienceLineStreamInfoListener(listener)
    }
}
