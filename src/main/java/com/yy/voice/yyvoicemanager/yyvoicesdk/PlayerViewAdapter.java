/*
 * Wraps a ThunderPlayerView built from the given Context so callers reach it through
 * IThunderPlayerView; getView returns that single instance.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk;

import android.content.Context;
import android.view.ViewGroup;

import com.thunder.livesdk.video.ThunderPlayerView;
import com.yy.hiyo.voice.base.channelvoice.IThunderPlayerView;

public class PlayerViewAdapter implements IThunderPlayerView {

    private ThunderPlayerView playerView;

    public PlayerViewAdapter(Context context) {
        playerView = new ThunderPlayerView(context);
    }

    @Override
    public ViewGroup getView() {
        return playerView;
    }
}
