/*
 * Looks up the media room for cid and, if it has a live service, mutes or unmutes all remote audio
 * and video; with no room or no live service it does nothing.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.utils.json.JsonParser
import com.yy.hiyo.voice.base.mediav1.service.IMediaRoomService

class MuteRemoteStreamsTask(private val cid: String, private val muted: Boolean) : Function0<Unit> {

    override fun invoke() {
        ServiceManagerProxy.getService(IMediaRoomService::class.java).getRoom(cid)?.let {
            it.liveService?.let {liveService ->
                JsonParser.obtainJSONObject().run {
                    // The flag is the inverse of muted: muting sends false and unmuting sends
                    // true.
                    put("JoinWithSubscribeGroup", !muted)
                    liveService.setParameters(this.toString())
                }
                liveService.audioLiveService?.stopAllRemoteAudioStreams(muted)
            liveService.videoLiveService?.stopAllRemoteVideoStreams(muted)
            }
        }
    }

}
