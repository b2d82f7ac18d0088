/*
 * Performs one sub-room join for GameVoiceRoomHandler and is queued on the voice thread by
 * tempJoinRoom. It calls joinRoom with the current account uid, the data's cid and its token. On
 * success it reports the data back and records the cid as the joined sub-room. On failure it
 * forwards the error and leaves that field unchanged.
 */
package com.yy.voice.mediav1impl.room

import com.yy.appbase.account.AccountUtil
import com.yy.appbase.callback.ICommonCallback
import com.yy.hiyo.voice.base.mediav1.bean.JoinRoomData
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.channel.IChannelService

class JoinRoomRunnable(private val handler: GameVoiceRoomHandler, private val data: JoinRoomData, private val callback: ICommonCallback<JoinRoomData>?
) :
    Runnable {
    override fun run() {
        handler.liveService.joinRoom(AccountUtil.getUid(), AccountUtil.getUid().toString(), data.cid,
            null, null, data.token, null,
            object : IDataCallback<IChannelService.EnterChannelResult> {
                override fun onDataLoaded(result: IChannelService.EnterChannelResult) {
                    //成功与子房间建立音频连接
                    callback?.onSuccess(data)
                    // Set after the callback fires, so code run synchronously inside onSuccess
                    // still sees the previous value.
                    handler.currentJoinedSubRoom = data.cid
                    handler.logToast.logInfoToast("tempJoinRoom onDataLoaded $data")
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    callback?.onFail(errorCode, desc)
                    handler.logToast.logInfoToast("tempJoinRoom onDataNotAvailable code:$errorCode, desc:${desc}!!!")
                }
            })
    }
}
