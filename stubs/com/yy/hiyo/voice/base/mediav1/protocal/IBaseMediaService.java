// Stand-in for the app's voice-base IBaseMediaService: a room part that follows the join state and RTC events.
package com.yy.hiyo.voice.base.mediav1.protocal;

import com.yy.hiyo.voice.base.mediav1.callback.IThunderEventCallback;

public interface IBaseMediaService extends IThunderEventCallback {
    /** The room's IWatchLiveCallback; other objects are ignored. */
    void setWatchLiveCallback(Object callback);

    default void onJoining() {}

    default void onJoinSuccess() {}

    default void onJoinFail(int code, String reason) {}

    void onDestroy();

    boolean isDestroy();
}
