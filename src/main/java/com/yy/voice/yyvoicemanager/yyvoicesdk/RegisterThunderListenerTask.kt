/*
 * Attaches a Thunder event listener, such as ThunderEventForwarder, to the live service when
 * invoked; a null live service means it is never attached.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

class RegisterThunderListenerTask(private val liveService: ILiveService?, private val listener: AbscThunderEventListener) : Function0<Unit> {

    override fun invoke() {
        liveService?.registerAbsThunderEventListener(listener)
    }
}
