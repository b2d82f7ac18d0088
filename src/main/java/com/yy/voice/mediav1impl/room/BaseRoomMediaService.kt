/*
 * Base room media service that keeps the watch-live callback, the last join result and a destroyed
 * flag. Each join event records its state before passing on to the interface's own handling.
 */
package com.yy.voice.mediav1impl.room

import android.content.Context
import com.yy.hiyo.voice.base.mediav1.callback.IWatchLiveCallback
import com.yy.hiyo.voice.base.mediav1.protocal.IBaseMediaService

abstract class BaseRoomMediaService(val context: Context, val dataProvider: MediaRoomDataProvider) : IBaseMediaService{
    protected var watchLiveCallback: IWatchLiveCallback? = null
        private set
    private var joinRoomState: JoinRoomState= JoinRoomState.NONE
    /**
     * Arguments that are not IWatchLiveCallback are ignored and leave the previous callback in
     * place.
     */
    override fun setWatchLiveCallback(callback: Any) {
        if (callback is IWatchLiveCallback) {
            this.watchLiveCallback = callback
        }
    }

    /**
     * 加入房间失败
     */
    override fun onJoinFail(code: Int, reason: String) {
        joinRoomState = JoinRoomState.FAIL
        super.onJoinFail(code, reason)
    }

    /**
     * 加入房间成功
     */
    override fun onJoinSuccess() {
        joinRoomState = JoinRoomState.SUCCESS
        super.onJoinSuccess()
    }

    /**
     * 房间正在加入中
     */
    override fun onJoining() {
        joinRoomState = JoinRoomState.JOINING
        super.onJoining()
    }

    private var destroyed = false
    /**
     * One-way: nothing in this class clears the flag, so isDestroy stays true afterwards.
     */
    override fun onDestroy() {
        destroyed = true
    }

    override fun isDestroy(): Boolean {
        return destroyed
    }
}
