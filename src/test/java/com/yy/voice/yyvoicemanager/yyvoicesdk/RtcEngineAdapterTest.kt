/*
 * Creates an audio file player through RtcEngineAdapter over a VoiceEngineStandIn. It checks that
 * each player call is forwarded to the single engine player and that the engine player's volume
 * and end events reach the notify callback. It also checks that destroying the player removes it
 * from the engine.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.channelvoice.IEngineAudioPlayer
import com.yy.hiyo.voice.base.channelvoice.VoiceEngineStandIn
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The engine's audio file player behind RtcEngineAdapter. */
@RunWith(RobolectricTestRunner::class)
class RtcEngineAdapterTest {
    @Test
    fun playsAFileThroughTheEnginePlayerAndForwardsItsEvents() {
        val engine = VoiceEngineStandIn()
        val adapter = RtcEngineAdapter(engine)
        val player = adapter.createAudioFilePlayer()
        val sdkPlayer = engine.players.single()
        val events = mutableListOf<String>()
        player.setPlayerNotify(object : IEngineAudioPlayer.NotifyCallback {
            override fun onAudioFilePlayEnd() { events += "end" }
            override fun onAudioFileVolume(volume: Long, currentMs: Long, totalMs: Long) { events += "volume $volume $currentMs $totalMs" }
        })
        assertTrue(player.open("/sdcard/a.mp3"))
        // An empty path returns false, yet "open()" is still recorded on the engine player.
        assertFalse(player.open(""))
        player.enablePublish(true)
        player.play()
        sdkPlayer.fireVolume(5, 100, 200)
        sdkPlayer.firePlayEnd()
        player.stop()
        // drop(1) skips the first recorded engine call, which comes before open and is not
        // checked.
        assertEquals(listOf("open(/sdcard/a.mp3)", "open()", "enablePublish(true)", "play()", "stop()"), sdkPlayer.calls.drop(1))
        assertEquals(listOf("volume 5 100 200", "end"), events)
        adapter.destroyAudioFilePlayer(player)
        assertTrue(engine.players.isEmpty())
    }
}
