/*
 * Invoke sets the video profile on the video live service; it is skipped if either service is
 * null.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService

class SetVideoProfileTask(private val liveService: ILiveService?, private val profile: Int) : Function0<Unit> {

    override fun invoke() {
        liveService?.videoLiveService?.setVideoProfile(profile)
    }
}
