/*
 * Overrides the stream arrival, departure and no-stream callbacks with empty bodies, so a room
 * using this strategy does not react to stream changes through them; its other behaviour comes
 * from WatchLiveStrategy.
 */
package com.yy.voice.mediav1impl.watcher.strategy

import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom
import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.protocal.WatchLiveStrategy

class EmptyWatchLiveStrategy(room: IMediaRoom) : WatchLiveStrategy(room) {

    override fun onStreamArrive(holder: StreamHolder, added: List<StreamInfo>, type: StreamType) {
        // do nothing
    }

    override fun onStreamLeave(holder: StreamHolder, leaved: List<StreamInfo>, type: StreamType) {
        // do nothing
    }

    override fun onNoStream(holder: StreamHolder, type: StreamType) {
        // do nothing
    }
}
