/*
 * Invoke sets uid's remote mute in channel to mute; nothing happens without a service or video
 * service.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService

class SetRemoteMuteTask(private val uid: Long, private val channel: String, private val mute: Boolean, private val liveService: ILiveService?) : Function0<Unit> {

    override fun invoke() {
        liveService?.videoLiveService?.setRemoteMute(uid, channel, mute)
    }
}
