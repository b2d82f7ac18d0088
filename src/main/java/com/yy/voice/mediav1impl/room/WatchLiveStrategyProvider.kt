/*
 * Builds a watch strategy each time it is invoked: the Official type for rooms that mediaInterface
 * reports as official, Personal otherwise.
 */
package com.yy.voice.mediav1impl.room

import com.yy.hiyo.voice.base.mediav1.bean.IMediaInterface
import com.yy.hiyo.voice.base.mediav1.protocal.WatchLiveStrategy
import com.yy.voice.mediav1impl.watcher.strategy.WatchLiveStrategyFactory

class WatchLiveStrategyProvider(
    internal val voiceMediaRoom: VoiceMediaRoom,
    private val mediaInterface: IMediaInterface,
    private val cid: String
) : () -> WatchLiveStrategy {
    override fun invoke(): WatchLiveStrategy {
        val type =
            if (mediaInterface.isOfficialRoom(
                    cid
                )
            ) WatchLiveStrategyFactory.Type.Official else WatchLiveStrategyFactory.Type.Personal
        return WatchLiveStrategyFactory.getWatchLiveStrategy(type, voiceMediaRoom)
            .apply {
                // Start runs before the strategy reaches the caller, with a StreamReadyAction that
                // holds this provider.
                start(StreamReadyAction(this@WatchLiveStrategyProvider))
            }
    }
}
