package com.yy.voice.mediav1impl.watcher.strategy

import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom
import com.yy.hiyo.voice.base.mediav1.protocal.WatchLiveStrategy

/**
 * Official rooms watch the changing anchor over CDN; personal rooms follow the video mode and
 * the preferred stream subtype.
 */
object WatchLiveStrategyFactory {
    enum class Type { Official, Personal }

    fun getWatchLiveStrategy(type: Type, room: IMediaRoom): WatchLiveStrategy {
        return when (type) {
            Type.Official -> CdnWatchLiveStrategy(room)
            Type.Personal -> VideoWatchStrategy(room)
        }
    }
}
