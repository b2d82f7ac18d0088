// Stand-in for the app's voice-base ILiveQualityCallback: jank reports of a watched live (0 smooth, else a jank reason).
package com.yy.hiyo.voice.base.mediav1.callback;

public interface ILiveQualityCallback {
    void onJank(int reason);
}
