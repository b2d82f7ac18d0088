/*
 * Passes mode to the video live service's dash live mode setter when invoked, skipping null
 * services.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService

class SetDashLiveModeTask(private val liveService: ILiveService?, private val mode: Int) : Function0<Unit> {

    override fun invoke() {

        liveService?.videoLiveService?.setDashLiveMode(mode)
    }

}
