/*
 * Invoke sets the scene id on the live service itself, not on its video service.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService

class SetSceneIdTask(private val liveService: ILiveService?, private val sceneId: Long) : Function0<Unit> {

    override fun invoke() {
        liveService?.setSceneId(sceneId)
    }
}
