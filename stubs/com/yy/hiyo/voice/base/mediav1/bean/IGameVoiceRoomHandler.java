// Stand-in for the app's voice-base IGameVoiceRoomHandler: a room's game voice sub-rooms.
package com.yy.hiyo.voice.base.mediav1.bean;

import com.yy.appbase.callback.ICommonCallback;

import java.util.HashSet;
import java.util.List;

public interface IGameVoiceRoomHandler {
    void tempJoinRoom(JoinRoomData data, ICommonCallback<JoinRoomData> callback);

    void tempLeaveRoom(String cid, ICommonCallback<String> callback);

    void startPublishVoice(String cid);

    void stopPublishVoice(String cid);

    void subscribeLiveRoom(String cid, List<Long> uids);

    void unSubscribeLiveRoom(String cid, List<Long> uids);

    void unSubscribeLiveRooms(HashSet<String> roomIds);

    void destroyGame(int reason);
}
