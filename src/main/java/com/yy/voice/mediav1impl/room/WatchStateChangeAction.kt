/*
 * Deferred action that passes one watch-state change, with its reason and message, to the
 * manager's registered callbacks.
 */
package com.yy.voice.mediav1impl.room

import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.callback.SimpleWatcherCallback
import com.yy.hiyo.voice.base.mediav1.protocal.WatchState

/**
 * The manager's watcher callback; its actions reach the manager's watch-fail callbacks.
 */
internal abstract class WatchStateHost(val manager: VoiceRoomLiveManager) : SimpleWatcherCallback()

internal class WatchStateChangeAction(
    private val host: WatchStateHost,
    private val state: StateContainer,
    private val reason: WatchState,
    private val msg: String?
) : Function0<Unit> {
    override fun invoke() {
        // Every non-null entry gets the change, whatever the reason value; null entries are
        // skipped.
        host.manager.watchFailCallbacks.forEach {
            it?.onWatchStateChange(state, reason, msg)
        }
    }
}
