// Stand-in for the app's voice-base IAfterJoinThunder: told when a watcher switches to the Thunder channel video.
package com.yy.hiyo.voice.base.mediav1.callback;

public interface IAfterJoinThunder {
    void onJoinThunder();
}
