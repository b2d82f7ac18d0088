/*
 * On a successful watch result, reports the label of the stream being watched through the no-match
 * code-rate callback. A Thunder video result also notifies the live callback on the main thread.
 * Failures are ignored.
 */
package com.yy.voice.mediav1impl.room

import com.yy.appbase.callback.ICommonCallback
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.voice.mediav1impl.StreamSelector

/**
 * 播放流回调监听
 *
 */
internal class WatchStreamCallback constructor(val owner: WatchFailRunnable) : ICommonCallback<StreamInfo> {

    /**
     * The label comes from the stream currently being watched, not from info. It is skipped if
     * there is no watcher manager, live or watching stream.
     */
    fun handleStreamInfo(info: StreamInfo?, vararg ext: Any?) {
        owner.host.voiceMediaRoom.watcherManager?.currentWatchingLive?.let {
            it.watchingStream?.let { streamInfo ->
                owner.host.voiceMediaRoom.noMatchCodeRateCallback?.codeRadeChangeInfo(
                    StreamSelector.buildStreamLabel(
                        streamInfo,
                        it.width,
                        it.height,
                        owner.host.voiceMediaRoom.codeRate
                    )
                )

            }
        }

        // A null info or any other stream type posts nothing.
        if (info?.type == StreamType.STREAM_TYPE_THUNDER_VIDEO) {
            YYTaskExecutor.postToMainThread {
                owner.host.voiceMediaRoom.getLiveCallback()
                    ?.onAudienceWatch(false, -3)
            }
        }
    }

    override fun onSuccess(data: StreamInfo?, vararg ext: Any?) {
        handleStreamInfo(data, *ext)
    }

    override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) {
    }

}
