/*
 * Invoke unregisters listener from the live service itself, not from its video service; with a
 * null service, nothing is unregistered.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

class UnregisterThunderListenerTask(private val liveService: ILiveService?, private val listener: AbscThunderEventListener) : Function0<Unit> {

    override fun invoke() {
        liveService?.unRegisterAbsThunderEventListener(listener)
    }
}
