// Stand-in for the app's voice-base OnWatchLiveFailure: a watcher's failure with code and reason.
package com.yy.hiyo.voice.base.mediav1.callback;

public interface OnWatchLiveFailure {
    void onWatchLiveFailed(int code, String reason);
}
