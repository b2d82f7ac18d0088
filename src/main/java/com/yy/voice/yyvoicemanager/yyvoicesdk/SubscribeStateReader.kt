package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService

/**
 * Reads from the live service whether a uid's video is subscribed; false without a service.
 */
class SubscribeStateReader(private val liveService: ILiveService?) {
    fun isSubscribed(uid: Long): Boolean {
        return liveService?.videoLiveService?.isVideoSubscribed(uid.toString()) ?: false
    }
}
