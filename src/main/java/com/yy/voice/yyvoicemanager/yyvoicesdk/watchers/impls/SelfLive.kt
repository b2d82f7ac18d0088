package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.impls

import android.view.ViewGroup
import com.yy.appbase.account.AccountUtil
import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.channelvoice.ICameraPreviewCallback
import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.yyvoicemanager.yyvoicesdk.InnerMediaService
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.interfaces.SelfLiveHandler

/**
 * Our own camera live on the room's live service: preview and publish through InnerMediaService.
 */
class SelfLive(private val liveService: ILiveService?) : SelfLiveHandler {
    companion object {
        private const val TAG = "SelfLive"
    }

    private var role = 0
    private var living = false

    override fun startLive(container: ViewGroup, cid: String, code: Int, callback: ICameraPreviewCallback) {
        MLog.info(TAG, "startLive cid:$cid, code:$code, role:$role")
        living = true
        // A role set before this (posted) start wins over the start code.
        InnerMediaService.startCameraPreview(liveService, AccountUtil.getUid(), container, cid, if (role > 0) role else code, callback)
    }

    override fun stopLive() {
        MLog.info(TAG, "stopLive living:$living")
        living = false
        InnerMediaService.stopLocalVideo(liveService)
        InnerMediaService.stopPreview(liveService)
    }

    override fun setClientRole(role: Int) {
        if (this.role == role) return
        MLog.info(TAG, "setClientRole $role, living:$living")
        this.role = role
        // The role is the publish mode of the encoder config that startCameraPreview sets as (3, code).
        if (living) InnerMediaService.updateVideoEncoderConfig(liveService, 3, role, false)
    }
}
