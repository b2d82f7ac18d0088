// Stand-in implementation of the app's IVoiceEngine: makes RTC SDK audio file players and keeps the live ones.
package com.yy.hiyo.voice.base.channelvoice

import com.thunder.livesdk.ThunderAudioFilePlayer
import java.util.concurrent.CopyOnWriteArrayList

class VoiceEngineStandIn : IVoiceEngine {
    /** Players made and not yet destroyed. */
    val players = CopyOnWriteArrayList<ThunderAudioFilePlayer>()

    override fun createAudioFilePlayer(): Any = ThunderAudioFilePlayer().also { players.add(it) }

    override fun destroyAudioFilePlayer(player: Any?) {
        players.remove(player)
    }
}
