// Stand-in for the app's voice-base IVoiceEngine: the app's RTC engine, handed in to make audio file players.
package com.yy.hiyo.voice.base.channelvoice;

public interface IVoiceEngine {
    /** A new audio file player of the engine (the RTC SDK's ThunderAudioFilePlayer). */
    Object createAudioFilePlayer();

    void destroyAudioFilePlayer(Object player);
}
