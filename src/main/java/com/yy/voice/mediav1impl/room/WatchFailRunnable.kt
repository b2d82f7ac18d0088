/*
 * Runnable that hands a watch failure to the room's watch strategy, giving it a
 * WatchStreamCallback built around this runnable.
 */
package com.yy.voice.mediav1impl.room

import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.protocal.WatchState

internal class WatchFailRunnable(
    val host: WatcherStateHandler,
    private val state: StateContainer,
    private val reason: WatchState,
    private val msg: String?
) : Runnable {
    override fun run() {
        host.voiceMediaRoom.watchStrategy.onWatchFail(state, reason, msg, WatchStreamCallback(this))
    }
}
