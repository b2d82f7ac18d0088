/*
 * Invoke hands the slots, the optional background slot and bitmap, and viewGroup to
 * setVideoPositions; without a service or video service, nothing is laid out.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import android.graphics.Bitmap
import android.view.ViewGroup
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.api.videoarea.VideoPositionWrapper

class SnapshotVideoPositionsTask(
    private val liveService: ILiveService?,
    private val positions: ArrayList<VideoPositionWrapper>,
    private val bgPosition: VideoPositionWrapper?,
    private val bgBitmap: Bitmap?,
    private val viewGroup: ViewGroup?
) : Function0<Unit> {

    override fun invoke() {
        liveService?.videoLiveService?.setVideoPositions(positions, bgPosition, bgBitmap, viewGroup)
    }
}
