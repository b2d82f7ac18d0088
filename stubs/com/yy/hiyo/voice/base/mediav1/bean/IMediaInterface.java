// Stand-in for the app's voice-base IMediaInterface: what the app hands a media room (context, room kind, view hooks).
package com.yy.hiyo.voice.base.mediav1.bean;

import android.content.Context;
import android.view.View;

public interface IMediaInterface {
    Context getContext();

    boolean isOfficialRoom(String cid);

    /** Puts the view into (add) or takes it out of the app's background layer. */
    void addOrRemoveViewToBackground(View view, boolean add);

    void callOnSizeChangeCallbacks(long uid, int width, int height);

    void callOnFirstPlayCallbacks();
}
