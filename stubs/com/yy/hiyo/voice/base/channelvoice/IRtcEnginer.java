// Stand-in for the app's voice-base IRtcEnginer: makes and frees audio file players.
package com.yy.hiyo.voice.base.channelvoice;

public interface IRtcEnginer {
    IEngineAudioPlayer createAudioFilePlayer();

    void destroyAudioFilePlayer(IEngineAudioPlayer player);
}
