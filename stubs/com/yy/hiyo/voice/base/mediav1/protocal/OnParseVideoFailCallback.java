// Stand-in for the app's voice-base OnParseVideoFailCallback: a preview found no stream in the middleware info.
package com.yy.hiyo.voice.base.mediav1.protocal;

public interface OnParseVideoFailCallback {
    void onParseVideoFailCallback(ParseFail reason, String msg);
}
