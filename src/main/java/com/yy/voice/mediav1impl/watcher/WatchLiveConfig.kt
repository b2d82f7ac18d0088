/*
 * Per-watch options; ThunderWatcher reads subscribe when releasing the stream.
 */
package com.yy.voice.mediav1impl.watcher

data class WatchLiveConfig (
    val autoSwitchCodeRate: Boolean = true,
    val subscribe: Boolean = false,
    val switchCodeRate: Boolean = false,
    val mutateAudio: Boolean = false
)
