/*
 * Contract for watchers: two ways to start watching a stream, plus release.
 */
package com.yy.voice.mediav1impl.watcher

import android.view.ViewGroup
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo

interface VideoWatcher {
    fun startWatch(stream: StreamInfo, container: ViewGroup?)
    fun startWatch(stream: StreamInfo, cid: String, container: ViewGroup)
    fun release()
}
