package com.yy.voice.mediav1impl

import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.hiyo.voice.base.mediav1.service.LiveServiceStandIn

/**
 * Creates the live SDK's service: a new one per call.
 */
object MediaV1Provider {
    fun createLiveService(): ILiveService {
        return LiveServiceStandIn()
    }
}
