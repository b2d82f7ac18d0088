// Stand-in for the live SDK's CDN media player and its event handler (every event empty by default).
package tv.athena.live.player

import tv.athena.live.player.bean.ATHLiveMixVideoInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo
import tv.athena.live.player.bean.ProxyAudioVolumeInfo
import java.nio.ByteBuffer

/**
 * Declares a player with two setting calls and an event handler whose methods all have empty
 * bodies, so a subclass overrides only the player events it needs.
 */
interface IAthLiveMediaPlayer {
    fun enableMediaExtraInfoCallBack(enable: Boolean)
    fun setAudioStreamsVolume(volume: Int)
}

abstract class AbsMediaPlayerEventHandler {
    open fun onVideoPlay(player: IAthLiveMediaPlayer?, width: Int, height: Int, elapsedTime: Int) {}
    open fun onVideoSizeChanged(player: IAthLiveMediaPlayer?, width: Int, height: Int) {}
    open fun onPlayerError(player: IAthLiveMediaPlayer?, error: Int, dwParam1: Int) {}
    open fun onPlayStatus(player: IAthLiveMediaPlayer?, status: Int, reason: Int) {}
    open fun onAudioPlayData(player: IAthLiveMediaPlayer?, data: ByteArray?, cpt: Long, pts: Long, duration: Long) {}
    open fun onPlayVolumeIndication(player: IAthLiveMediaPlayer?, infos: ArrayList<out ProxyAudioVolumeInfo>?, totalVolume: Int) {}
    open fun onAudioPlaySpectrumData(player: IAthLiveMediaPlayer?, data: ByteArray?) {}
    open fun onAudioRenderPcmData(player: IAthLiveMediaPlayer?, data: ByteArray?, dataSize: Int, duration: Long, sampleRate: Int, channel: Int) {}
    open fun onRecvMediaExtraInfo(player: IAthLiveMediaPlayer?, uid: String?, data: ByteBuffer?, dataLen: Int) {}
    open fun onATHRecMixVideoInfo(player: IAthLiveMediaPlayer?, layoutWidth: Int, layoutHeight: Int, scaleMode: Int, layoutVideoInfos: ArrayList<ATHMixLayoutVideoInfo>) {}
    open fun onATHRecMixFrameContentType(player: IAthLiveMediaPlayer?, width: Int, height: Int, type: Int, mixvideoInfos: ArrayList<ATHLiveMixVideoInfo>) {}
}
