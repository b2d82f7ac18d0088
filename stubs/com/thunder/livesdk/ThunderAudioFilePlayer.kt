// Stand-in for the RTC SDK's audio file player: records its calls and lets a caller fire its events.
package com.thunder.livesdk

import java.util.Collections

class ThunderAudioFilePlayer {
    val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private var notify: IThunderAudioFilePlayerCallback? = null

    fun setPlayerNotify(callback: IThunderAudioFilePlayerCallback?) {
        calls.add("setPlayerNotify($callback)")
        notify = callback
    }

    /**
     * Here open, play and stop only append to calls and play nothing, unlike the SDK player, which
     * plays the opened file.
     */
    fun open(path: String?) {
        calls.add("open($path)")
    }

    fun enablePublish(enable: Boolean) {
        calls.add("enablePublish($enable)")
    }

    fun play() {
        calls.add("play()")
    }

    fun stop() {
        calls.add("stop()")
    }

    fun firePlayEnd() = notify?.onAudioFilePlayEnd()

    fun fireVolume(volume: Long, currentMs: Long, totalMs: Long) = notify?.onAudioFileVolume(volume, currentMs, totalMs)

    interface IThunderAudioFilePlayerCallback {
        fun onAudioFilePlaying()
        fun onAudioFilePlayEnd()
        fun onAudioFilePlayError(errorCode: Int)
        fun onAudioFilePause()
        fun onAudioFileResume()
        fun onAudioFileStop()
        fun onAudioFileSeekComplete(ms: Int)
        fun onAudioFileVolume(volume: Long, currentMs: Long, totalMs: Long)
    }
}
