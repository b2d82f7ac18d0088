/*
 * When invoked, starts preloading lineStreamInfo on the video live service; a null live service or
 * video service skips it.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import tv.athena.live.api.wath.bean.LineStreamInfo

class PreloadLineStreamTask(
    private val liveService: ILiveService?,
    private val lineStreamInfo: LineStreamInfo
): Function0<Unit> {
    override fun invoke() {
        liveService?.videoLiveService?.startPreload(lineStreamInfo)
    }

}
