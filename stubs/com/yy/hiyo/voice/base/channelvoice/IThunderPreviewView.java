// Stand-in for the app's voice-base IThunderPreviewView: a camera preview view.
package com.yy.hiyo.voice.base.channelvoice;

import android.view.View;

public interface IThunderPreviewView {
    View getView();
}
