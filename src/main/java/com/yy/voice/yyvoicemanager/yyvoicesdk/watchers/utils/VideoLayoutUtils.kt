package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.utils

import android.view.View
import com.yy.hiyo.voice.base.bean.MicInfo
import com.yy.hiyo.voice.base.bean.VideoPositionWrapper

/**
 * Slots of multi-person video. Video slots tile the video area in the users' order; they shrink at
 * the steps of the client role (up to 3 users, up to 6, more). Mic slots are square seats in rows.
 */
object VideoLayoutUtils {
    const val TYPE_VIDEO = 1
    const val TYPE_MIC = 2
    private const val MIC_COLUMNS = 4

    /**
     * [width, height] of the view, 0 for none.
     */
    fun getViewSize(view: View?): IntArray = intArrayOf(view?.width ?: 0, view?.height ?: 0)

    /**
     * One user fills the area; up to 3 take 2 columns, up to 6 take 3, more take 4. For example 5
     * users in 1080 x 1920 give two rows of 360 x 960.
     */
    fun calculateVideoLayout(users: List<MicInfo>, width: Int, height: Int): ArrayList<VideoPositionWrapper> {
        val result = arrayListOf<VideoPositionWrapper>()
        if (users.isEmpty()) return result
        val n = users.size
        val columns = if (n == 1) 1 else if (n <= 3) 2 else if (n <= 6) 3 else 4
        val w = width / columns
        val h = height / ((n + columns - 1) / columns)
        users.forEachIndexed { i, micInfo ->
            result.add(VideoPositionWrapper(micInfo.uid, micInfo.position, (i % columns) * w, (i / columns) * h, w, h, TYPE_VIDEO))
        }
        return result
    }

    /**
     * Seats of width / 4 in rows of 4 from the top of the mic area.
     */
    fun calculateMicLayout(width: Int, users: List<MicInfo>): ArrayList<VideoPositionWrapper> {
        val size = width / MIC_COLUMNS
        val result = arrayListOf<VideoPositionWrapper>()
        users.forEachIndexed { i, micInfo ->
            result.add(VideoPositionWrapper(micInfo.uid, micInfo.position, (i % MIC_COLUMNS) * size, (i / MIC_COLUMNS) * size, size, size, TYPE_MIC))
        }
        return result
    }

    fun toAthWrapper(wrapper: VideoPositionWrapper): tv.athena.live.api.videoarea.VideoPositionWrapper =
        tv.athena.live.api.videoarea.VideoPositionWrapper(wrapper.uid, wrapper.position, wrapper.x, wrapper.y, wrapper.width, wrapper.height)
}
