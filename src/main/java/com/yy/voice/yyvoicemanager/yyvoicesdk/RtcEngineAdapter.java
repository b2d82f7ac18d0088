/*
 * Adapts an IVoiceEngine to IRtcEnginer by wrapping each audio file player the engine creates in a
 * private adapter. The same adapter is unwrapped again when the player is destroyed. The nested
 * adapter forwards open, publish, play and stop to the wrapped ThunderAudioFilePlayer. It passes
 * only the play-end and volume events on to the caller's NotifyCallback.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk;

import com.thunder.livesdk.ThunderAudioFilePlayer;
import com.yy.base.utils.StringUtils;
import com.yy.hiyo.voice.base.channelvoice.IEngineAudioPlayer;
import com.yy.hiyo.voice.base.channelvoice.IRtcEnginer;
import com.yy.hiyo.voice.base.channelvoice.IVoiceEngine;

public class RtcEngineAdapter implements IRtcEnginer {

    private IVoiceEngine voiceEngine;

    public RtcEngineAdapter(IVoiceEngine engine) {
        voiceEngine = engine;
    }

    @Override
    public void destroyAudioFilePlayer(IEngineAudioPlayer player) {
        // Players not made by createAudioFilePlayer, including null since instanceof is false for
        // null, are ignored and not passed to the engine.
        if (player instanceof AudioFilePlayerAdapter) {
            voiceEngine.destroyAudioFilePlayer(((AudioFilePlayerAdapter) player).getPlayer());
        }
    }

    @Override
    public IEngineAudioPlayer createAudioFilePlayer() {
        // Requires the engine to return a ThunderAudioFilePlayer; any other type fails the cast
        // with ClassCastException.
        return new AudioFilePlayerAdapter((ThunderAudioFilePlayer) voiceEngine.createAudioFilePlayer());
    }

    private static class AudioFilePlayerAdapter implements IEngineAudioPlayer {

        private ThunderAudioFilePlayer player;

        AudioFilePlayerAdapter(ThunderAudioFilePlayer audioPlayer) {
            player = audioPlayer;
        }

        public ThunderAudioFilePlayer getPlayer() {
            return player;
        }

        @Override
        public void setPlayerNotify(final NotifyCallback callback) {
            player.setPlayerNotify(new ThunderAudioFilePlayer.IThunderAudioFilePlayerCallback() {
                // Playing, error, pause, resume, stop and seek events are received but not
                // forwarded.
                @Override
                public void onAudioFilePlaying() {

                }

                @Override
                public void onAudioFilePlayEnd() {
                    // A null callback is accepted, and events then go nowhere.
                    if (callback != null) {
                        callback.onAudioFilePlayEnd();
                    }
                }

                @Override
                public void onAudioFilePlayError(int errorCode) {

                }

                @Override
                public void onAudioFilePause() {

                }

                @Override
                public void onAudioFileResume() {

                }

                @Override
                public void onAudioFileStop() {

                }

                @Override
                public void onAudioFileSeekComplete(int ms) {

                }

                @Override
                public void onAudioFileVolume(long volume, long currentMs, long totalMs) {
                    if (callback != null) {
                        callback.onAudioFileVolume(volume, currentMs, totalMs);
                    }
                }
            });
        }

        @Override
        public boolean open(String path) {
            player.open(path);
            // The result depends only on the path. For example, an empty or null path still
            // reaches player.open but yields false, while any non-empty path yields true.
            return StringUtils.isNotEmpty(path);
        }

        @Override
        public void enablePublish(boolean whether) {
            // Publishing is skipped when no player is wrapped.
            if (player != null) {
                player.enablePublish(whether);
            }
        }

        @Override
        public void play() {
            player.play();
        }

        @Override
        public void stop() {
            player.stop();
        }
    }
}
