/*
 * Invoke unsubscribes remoteUid's video under sid; nothing happens without a service or video
 * service.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService

class UnsubscribeRemoteTask(private val liveService: ILiveService?, private val sid: String, private val remoteUid: String) : Function0<Unit> {

    override fun invoke() {
        liveService?.videoLiveService?.unsubscribeRemoteVideo(sid, remoteUid)
    }
}
