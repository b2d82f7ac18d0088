package com.yy.voice.mediav1impl.room

import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.protocal.WatchState

internal class WatchStateChangeAction(
    private val host: WatchStateHost,
    private val state: StateContainer,
    private val reason: WatchState,
    private val msg: String
) : Function0<Unit> {
    /**
     * Sends the captured state, reason and message to every watch-fail callback. With no callbacks
     * registered it does nothing.
     */
    override fun invoke() {
        host.manager.watchFailCallbacks.forEach {
            it.onWatchStateChange(this@WatchStateChangeAction.state, this@WatchStateChangeAction.reason, this@WatchStateChangeAction.msg)
        }
    }
}
