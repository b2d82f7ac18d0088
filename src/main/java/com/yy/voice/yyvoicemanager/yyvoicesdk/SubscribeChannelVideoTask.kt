package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.view.View
import com.yy.appbase.callback.ICommonCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

class SubscribeChannelVideoTask(
    private val liveService: ILiveService?,
    private val reader: SubscribeStateReader,
    private val uid: Long,
    private val writer: SubscribeStateWriter,
    private val view: View,
    private val enable: Boolean,
    private val channel: String,
    private val callback: ICommonCallback<Boolean>
) : Function0<Unit> {

    /**
     * With a null service nothing is subscribed and the callback is not called. Otherwise a zero
     * result reports the uid's subscribe state, any other code reports a failure with that code.
     */
    override fun invoke() {
        if (liveService == null) {
            return
        }
        val code = writer.subscribe(view, uid, channel, enable) ?: return
        if (code == 0) {
            callback.onSuccess(reader.isSubscribed(uid))
        } else {
            callback.onFail(code, "subscribeChannelVideo fail uid:$uid, channel:$channel")
        }
    }
}
