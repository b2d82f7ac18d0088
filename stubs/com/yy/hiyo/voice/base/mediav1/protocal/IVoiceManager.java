// Stand-in for the app's voice-base IVoiceManager: subscribes to voices of users in other rooms.
package com.yy.hiyo.voice.base.mediav1.protocal;

import java.util.List;

public interface IVoiceManager {
    void subscribeOtherRoomVoice(String otherCid, List<Long> uids, boolean disSubPrevious);

    void unsubscribeOtherRoomVoice(String otherCid, List<Long> uids);

    void unsubscribeOtherRoomVoice(String otherCid);

    void unsubscribeAllOtherRoomVoice();
}
