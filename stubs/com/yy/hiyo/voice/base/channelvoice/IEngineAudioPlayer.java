// Stand-in for the app's voice-base IEngineAudioPlayer: an audio file player of the voice engine.
package com.yy.hiyo.voice.base.channelvoice;

public interface IEngineAudioPlayer {
    void setPlayerNotify(NotifyCallback callback);

    /** True when the path could be opened. */
    boolean open(String path);

    void enablePublish(boolean whether);

    void play();

    void stop();

    interface NotifyCallback {
        void onAudioFilePlayEnd();

        void onAudioFileVolume(long volume, long currentMs, long totalMs);
    }
}
