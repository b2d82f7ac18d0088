/*
 * Invoke sets the subscribed uid, which may be null, on the video live service.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService

class SetSubscribeUidTask(private val uid: Long?, private val liveService: ILiveService?) : Function0<Unit> {

    override fun invoke() {
        liveService?.videoLiveService?.setSubscribeUid(uid)
    }
}
