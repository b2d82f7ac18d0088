// Stand-in for the app's voice-base OnVideoSizeChangeListener: size of the room's watched video.
package com.yy.hiyo.voice.base.mediav1.protocal;

public interface OnVideoSizeChangeListener {
    void onVideoSizeChangeListener(String uid, int width, int height, int rotation);
}
