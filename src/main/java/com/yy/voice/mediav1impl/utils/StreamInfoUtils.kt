package com.yy.voice.mediav1impl.utils

import android.view.View
import android.view.ViewGroup
import com.yy.hiyo.voice.base.mediav1.bean.CdnStreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import tv.athena.live.api.wath.bean.LineStreamInfo

/**
 * The CDN streams of this list whose line is one of lines.
 */
fun List<StreamInfo>.toCdnStreamInfos(lines: Collection<LineStreamInfo>): List<StreamInfo> =
    filter { it is CdnStreamInfo && it.lineInfo in lines }

/**
 * Moves the watching view out of its old parent into container, filling it.
 */
fun reattachWatchingView(view: View, container: ViewGroup) {
    (view.parent as? ViewGroup)?.removeView(view)
    container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
}
