// Stand-in for the app's voice-base IThunderPlayerView: a remote video view, seen as a ViewGroup.
package com.yy.hiyo.voice.base.channelvoice;

import android.view.ViewGroup;

public interface IThunderPlayerView {
    ViewGroup getView();
}
