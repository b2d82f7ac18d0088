// Stand-in for the app's voice-base OnLagCallback: lag of the anchor's publishing and of the audience's watching.
package com.yy.hiyo.voice.base.channelvoice;

public interface OnLagCallback {
    /** level 1 light, 2 heavy. */
    default void onAnchorLag(long uid, int level) {}

    default void onAnchorLagV2(boolean isCaton, int networkQuality, float bitrateRate) {}

    default void onAudienceLag(String uid, int type) {}

    default void onAudienceLag(String uid, int type, int reason) {}
}
