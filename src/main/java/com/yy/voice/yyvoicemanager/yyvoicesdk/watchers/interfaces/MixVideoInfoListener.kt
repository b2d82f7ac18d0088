/*
 * Receives the audience CDN player's events for the mixed stream: the frame content type, the
 * layout of each mixed video, the first frame, extra info carried in the stream, and player
 * errors.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces

import java.nio.ByteBuffer
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ATHLiveMixVideoInfo
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo

/**
 * The mix events of the audience CDN player.
 */
interface MixVideoInfoListener {
    fun onMixFrameContentType(player: IAthLiveMediaPlayer?, maxw: Int, maxh: Int, type: Int, infos: ArrayList<ATHLiveMixVideoInfo>)

    /**
     * AudienceWatcher passes the layout callback's scale mode as type.
     */
    fun onMixVideoInfo(player: IAthLiveMediaPlayer?, maxW: Int, maxH: Int, type: Int, renderInfo: ArrayList<ATHMixLayoutVideoInfo>)

    fun onPlayerFirstFrame(player: IAthLiveMediaPlayer?, maxW: Int, maxH: Int)

    /**
     * AudienceWatcher passes the extra-info data length as payloadType.
     */
    fun onRecvMediaExtraInfo(player: IAthLiveMediaPlayer?, uid: String?, buffer: ByteBuffer?, payloadType: Int)

    fun onPlayerError(player: IAthLiveMediaPlayer?, isPlayOrigin: Int, error: Int, athError: Int)
}
