package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.service.ILiveService
import com.yy.voice.mediav1impl.watcher.WatchLiveConfig

class SetWatchLiveConfigTask(private val liveService: ILiveService?, private val config: WatchLiveConfig?) : Function0<Unit> {

    /**
     * A null config leaves the SDK's watch config as it was.
     */
    override fun invoke() {
        config?.let {
            liveService?.videoLiveService?.setWatchLiveConfig(it.autoSwitchCodeRate, it.subscribe, it.switchCodeRate, it.mutateAudio)
        }
    }
}
