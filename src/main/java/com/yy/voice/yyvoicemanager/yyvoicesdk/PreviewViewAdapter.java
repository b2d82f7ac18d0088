/*
 * Wraps a ThunderPreviewView built from the given Context so callers reach it through
 * IThunderPreviewView; getView returns that single instance.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk;

import android.content.Context;
import android.view.View;

import com.thunder.livesdk.video.ThunderPreviewView;
import com.yy.hiyo.voice.base.channelvoice.IThunderPreviewView;

public class PreviewViewAdapter implements IThunderPreviewView {

    private ThunderPreviewView previewView;

    public PreviewViewAdapter(Context context) {
        previewView = new ThunderPreviewView(context);
    }

    @Override
    public View getView() {
        return previewView;
    }
}
