// Stand-in for the app's voice-base IMediaRoomService: the app's registry of media rooms by channel id.
package com.yy.hiyo.voice.base.mediav1.service;

import com.yy.hiyo.voice.base.mediav1.bean.IMediaRoom;

public interface IMediaRoomService {
    /** The room of cid, or null when none is open. */
    IMediaRoom getRoom(String cid);

    /** Code rate ("sd", "hd"...) a preloaded stream is picked at. */
    String getPreloadCodeRate();
}
