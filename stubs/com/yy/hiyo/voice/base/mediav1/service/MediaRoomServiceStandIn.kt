// Stand-in implementation of the app's IMediaRoomService: holds the rooms the host adds and the preload code rate.
package com.yy.hiyo.voice.base.mediav1.service

import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom
import java.util.concurrent.ConcurrentHashMap

class MediaRoomServiceStandIn : IMediaRoomService {
    private val rooms = ConcurrentHashMap<String, IMediaRoom>()

    /** Returned by getPreloadCodeRate; the host may change it. */
    @Volatile
    var preloadRate = "sd"

    fun addRoom(room: IMediaRoom) {
        rooms[room.cid] = room
    }

    override fun getRoom(cid: String): IMediaRoom? = rooms[cid]

    override fun getPreloadCodeRate(): String = preloadRate
}
