// Stand-in for the app's voice-base OnWatchStateListener: watch of a linked anchor's video.
package com.yy.hiyo.voice.base.channelvoice;

public interface OnWatchStateListener {
    default void onVideoStart(String sid, long uid) {}

    default void onVideoPlay(String uid, int width, int height) {}

    default void onVideoSizeChanged(String uid, int width, int height, int rotation) {}

    default void onVideoEnd(String uid, long watchUid) {}

    default void onError(int code, String msg) {}
}
