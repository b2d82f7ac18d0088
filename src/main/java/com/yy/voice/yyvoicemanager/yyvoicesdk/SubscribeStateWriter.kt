package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.View
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

/**
 * Subscribes a uid's video of a channel into a view; subscribeGroup is the caller's subscribe flag.
 * Returns the SDK's result code (0 on success), or null without a service.
 */
class SubscribeStateWriter(private val liveService: ILiveService?) {
    fun subscribe(view: View, uid: Long, channel: String, subscribeGroup: Boolean): Int? {
        return liveService?.videoLiveService?.subscribeChannelVideo(view, uid.toString(), channel, subscribeGroup)
    }
}
