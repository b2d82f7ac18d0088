// Stand-in for the app's voice-base OnNoMatchCodeRateCallback: results of a code rate change.
package com.yy.hiyo.voice.base.bean.event;

public interface OnNoMatchCodeRateCallback {
    default void beforeChangeCodeRate() {}

    /** A label of what is watched now, e.g. "cdn-flv:hd观看 1280x720". */
    default void codeRadeChangeInfo(String info) {}

    default void onNoCodeRate() {}
}
