/*
 * Invoke asks for quality on remoteUid's video under sid; a null service or video service skips
 * it.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService

class SetRemoteVideoQualityTask(
    private val liveService: ILiveService?,
    private val sid: String,
    private val remoteUid: String,
    private val quality: Int
) : Function0<Unit> {

    override fun invoke() {
        liveService?.videoLiveService?.setRemoteVideoQuality(sid, remoteUid, quality)
    }
}
