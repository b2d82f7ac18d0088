// Stand-in for the app's voice-base JoinRoomCallback: told when the room's media channel is joined.
package com.yy.hiyo.voice.base.mediav1.callback;

public interface JoinRoomCallback {
    void onJoinRoom(String room, String uid, int elapsed);
}
