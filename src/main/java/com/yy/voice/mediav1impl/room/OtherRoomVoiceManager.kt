/*
 * Tracks which remote uids are subscribed in which other channels and issues the matching
 * addSubscribe and removeSubscribe calls on the live audio service. otherRoomSubscriptions is the
 * only record. Subscribing adds to a channel's set and each unsubscribe path removes from it, so
 * later calls send only the differences. Return codes are logged but never change the record.
 */
package com.yy.voice.mediav1impl.room

import android.content.Context
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.protocal.IVoiceManager
import com.yy.hiyo.voice.base.mediav1.service.ILiveService

private const val TAG = "VoiceRoomVoiceManager"

class OtherRoomVoiceManager(private val cid : String, private val liveService: ILiveService, context: Context, dataProvider: MediaRoomDataProvider
) : BaseRoomMediaService(context, dataProvider), IVoiceManager {
    /**
     * Maps channel id to subscribed uids. An entry can stay as an empty set because getOrPut
     * creates it and the uid-list unsubscribe never removes it.
     */
    private val otherRoomSubscriptions : MutableMap<String, MutableSet<Long>> = mutableMapOf()

    override fun subscribeOtherRoomVoice(otherCid: String, uids: List<Long>, disSubPrevious : Boolean) {
        val otherChannelUids: MutableSet<Long> =
            otherRoomSubscriptions.getOrPut(otherCid) { mutableSetOf() }
        if (disSubPrevious) {
            val iterator = otherChannelUids.iterator()
            // Removing through the iterator avoids a ConcurrentModificationException while pruning
            // uids that are absent from the new list.
            while (iterator.hasNext()) {
                val uid = iterator.next()
                if (!uids.contains(uid)) {
                    val ret: Int? = liveService.audioLiveService.removeSubscribe(otherCid, uid.toString())
                    MLog.info(TAG, "subscribeOtherRoomVoice: unsubscribe $otherCid $uid $ret in voice")
                    iterator.remove()
                }
            }
        }

        val subscribeList: MutableList<Long> = ArrayList()
        for (uid in uids) {
            // With {2} tracked and uids [2,4,4,0], this queues [4,4]. The 0 is skipped by uid > 0,
            // and toSet below sends addSubscribe for 4 once.
            if (!otherChannelUids.contains(uid) && uid > 0) {
                subscribeList.add(uid)
            }
        }
        for (uid in subscribeList.toSet()) {

            val ret: Int? = liveService.audioLiveService.addSubscribe(otherCid, uid.toString())
            MLog.info(TAG, "subscribeOtherRoomVoice: subscribe $otherCid $uid $ret voice")
            otherChannelUids.add(uid)
        }
    }

    override fun unsubscribeOtherRoomVoice(otherCid: String, uids: List<Long>) {
        val otherChannelUids = otherRoomSubscriptions[otherCid]
        if (otherChannelUids != null) {
            // Copied into a list first so the set can change inside the loop; a cid with no entry
            // is ignored.
            val toRemove = otherChannelUids.filter { uids.contains(it) }
            for (uid in toRemove) {
                otherChannelUids.remove(uid)
                val ret: Int? = liveService.audioLiveService.removeSubscribe(otherCid, uid.toString())
                MLog.info(TAG, "unsubscribeOtherRoomVoice: unsubscribe $otherCid $uid $ret in voice")
            }
        }
    }

    override fun unsubscribeOtherRoomVoice(otherCid: String) {
        otherRoomSubscriptions[otherCid]?.forEach { uid ->
            val ret: Int? = liveService.audioLiveService.removeSubscribe(otherCid, uid.toString())
            MLog.info(TAG, "unsubscribeOtherRoomVoice: unsubscribe $otherCid $uid $ret in voice")
        }
        otherRoomSubscriptions.remove(otherCid)
    }

    override fun unsubscribeAllOtherRoomVoice() {
        otherRoomSubscriptions.forEach { (channelId, uidSet) ->
            uidSet.forEach { uid ->
                val ret: Int? = liveService.audioLiveService.removeSubscribe(channelId, uid.toString())
                MLog.info(TAG, "unsubscribe $channelId $uid $ret in voice")
            }
        }
        // Cleared after the loop, since removing entries during forEach would throw.
        otherRoomSubscriptions.clear()
    }
}
