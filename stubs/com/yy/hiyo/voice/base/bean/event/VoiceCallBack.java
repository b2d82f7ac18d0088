// Stand-in for the app's voice-base VoiceCallBack: voice events of a joined room; each is optional.
package com.yy.hiyo.voice.base.bean.event;

import java.util.Map;

public interface VoiceCallBack {
    default void onJoinChannelSuccess(String room, long uid, int elapsed) {}

    default void onMicStatus(boolean open) {}

    /** uid to 1 (speaking) or 0; source 1 playback, 0 capture. */
    default void onSpeakingChanged(Map<Long, Integer> speakers, int source) {}

    default void onAudioPlayTimestamp(Map<Long, Long> pts) {}

    default void onAudioPlayTimestamp(long cpt) {}

    default void onAudioPlayData(String roomId, String uid, byte[] data, long duration) {}

    default void onAudioPlaySpectrumData(byte[] data) {}

    default void onAudioCapturePcmData(byte[] data, int dataSize, int sampleRate, int channel) {}

    default void onReceiveAppMsgDataFailedStatus(int status) {}

    default void onReceiveUserAppMsgData(byte[] data, String uid) {}
}
