// Stand-in for the app's voice-base OnWatcherStateListener: a watcher's state changed (success, error, timeout, stop).
package com.yy.hiyo.voice.base.mediav1.protocal;

import com.yy.hiyo.voice.base.mediav1.bean.StateContainer;

public interface OnWatcherStateListener {
    void onWatchStateChange(StateContainer state, WatchState reason, String msg);
}
