/*
 * Handles joining, leaving, publishing and cross-room listening for one game's temporary voice
 * sub-room, and posts each request onto the voice thread through VoiceTaskRunner. A Thunder
 * listener is registered at construction. tempLeaveRoom stores the leaving cid and callback, and
 * the listener's onLeaveRoom later completes them. currentJoinedSubRoom is shared with
 * JoinRoomRunnable, which sets it after a join. The other methods compare their cid against it
 * only to log mismatches.
 */
package com.yy.voice.mediav1impl.room

import com.thunder.livesdk.ThunderEventHandler.RoomStats
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.extensions.getList
import com.yy.appbase.util.LogToast
import com.yy.base.utils.StringUtils
import com.yy.hiyo.voice.base.mediav1.bean.IGameVoiceRoomHandler
import com.yy.hiyo.voice.base.mediav1.bean.JoinRoomData
import com.yy.hiyo.voice.base.mediav1.protocal.IVoiceManager
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.VoiceTaskRunner
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

class GameVoiceRoomHandler(private val roomCid : String, val liveService: ILiveService, val voiceManager: IVoiceManager
) : IGameVoiceRoomHandler {
    /**
     * Cid of the joined sub-room, or empty when there is none; it is cleared by both tempLeaveRoom
     * and onLeaveRoom.
     */
    internal var currentJoinedSubRoom = ""
    private var leavingId = ""
    /**
     * Nulled after one onSuccess; leavingId is never reset, so this null is what keeps a later
     * onLeaveRoom from firing the callback twice.
     */
    private var leaveCallback : ICommonCallback<String>? = null

    internal val logToast = LogToast("GameVoiceRoomHandler_$roomCid")
    private val thunderEventListener = object : AbscThunderEventListener() {
        override fun onJoinRoomSuccess(room: String?, uid: String?, elapsed: Int) {
            super.onJoinRoomSuccess(room, uid, elapsed)
            logToast.logInfoToast("onJoinRoomSuccess room:$room, uid:$uid, elapsed:$elapsed")
        }

        override fun onLeaveRoom(status: RoomStats?) {
            super.onLeaveRoom(status)
            logToast.logInfoToast("onLeaveRoom status:$status, leaving id:$leavingId")
            // Only a leave started with a non-null callback completes here; tempLeaveRoom("a",
            // null) still leaves the room but skips this branch.
            if (StringUtils.isNotEmpty(leavingId) && leaveCallback != null) {
                leaveCallback?.onSuccess(leavingId)
                leaveCallback = null
                currentJoinedSubRoom = ""
            }
        }

    }

    init {
        liveService.registerAbsThunderEventListener(thunderEventListener)
    }

    override fun tempJoinRoom(data: JoinRoomData, callback: ICommonCallback<JoinRoomData>?) = VoiceTaskRunner.runOnVoiceThread(
        JoinRoomRunnable(this, data, callback)
    )

    override fun tempLeaveRoom(cid: String, callback: ICommonCallback<String>?) {
        VoiceTaskRunner.runOnVoiceThread {
            logToast.logInfoToast("tempLeaveRoom cid:$cid, cueJoin:$currentJoinedSubRoom")
            // A mismatch is only logged, and the leave below still runs for the given cid.
            if (!StringUtils.equals(cid, currentJoinedSubRoom)) {
                logToast.logErrorToast("tempLeaveRoom error!!!")
            }

            leavingId = cid
            leaveCallback = callback
            liveService.leaveRoom(AccountUtil.getUid(), cid)
            // Cleared at once rather than waiting for onLeaveRoom, so calls queued right after
            // already see no joined room.
            currentJoinedSubRoom = ""
        }
    }

    override fun startPublishVoice(cid: String) {
        VoiceTaskRunner.runOnVoiceThread {
            logToast.logInfoToast("startPublishVoice cid:$cid, cur:$currentJoinedSubRoom")
            if (!StringUtils.equals(cid, currentJoinedSubRoom)) {
                logToast.logErrorToast("startPublishVoice error!!!cid:$cid, mCurrentJoinedSubRoom:$currentJoinedSubRoom")
            }

            // Publishing calls stopLocalAudioStream with false; stopPublishVoice passes true.
            liveService.audioLiveService.stopLocalAudioStream(false)
        }
    }

    override fun stopPublishVoice(cid: String) {
        VoiceTaskRunner.runOnVoiceThread { //结束上麦
            logToast.logInfoToast("stopPublishVoice cid:$cid, cur:$currentJoinedSubRoom")
            if (!StringUtils.equals(cid, currentJoinedSubRoom)) {
                logToast.logErrorToast("startPublishVoice error!!!cid:$cid, mCurrentJoinedSubRoom:$currentJoinedSubRoom")

            }
            liveService.audioLiveService.stopLocalAudioStream(true)
        }
    }

    override fun subscribeLiveRoom(cid: String, uids: List<Long>) {
        VoiceTaskRunner.runOnVoiceThread {
            logToast.logInfoToast("subscribeLiveRoom cid:$cid, uids:${uids.getList()}")
            // In OtherRoomVoiceManager this true flag unsubscribes this cid's uids that are
            // missing from the new list, so the list replaces the earlier one.
            voiceManager.subscribeOtherRoomVoice(cid, uids, true)

            // Checked after subscribing, so a cid equal to the joined sub-room is still subscribed
            // and only logged.
            if (StringUtils.equals(cid, currentJoinedSubRoom)) {
                logToast.logErrorToast("subscribeLiveRoom error!!! cid equals joined channel")
            }
        }
    }

    override fun unSubscribeLiveRoom(cid: String, uids: List<Long>) {
        VoiceTaskRunner.runOnVoiceThread {
            logToast.logInfoToast("unSubscribeLiveRoom cid:$cid, uids:${uids.getList()}")
            voiceManager.unsubscribeOtherRoomVoice(cid, uids)
            if (StringUtils.equals(cid, currentJoinedSubRoom)) {
                logToast.logErrorToast("unSubscribeLiveRoom error!!! cid equals joined channel")
            }
        }
    }

    override fun unSubscribeLiveRooms(roomIds: HashSet<String>) {
        // 拷贝一份，异步执行时不受调用方修改影响
        val set = roomIds.toMutableSet()
        VoiceTaskRunner.runOnVoiceThread {
            set.forEach {
                // The cid-only overload needs no uid list; OtherRoomVoiceManager's version removes
                // every tracked uid and forgets the room.
                voiceManager.unsubscribeOtherRoomVoice(it)
            }
        }
    }

    override fun destroyGame(reason: Int) {
    }
}
