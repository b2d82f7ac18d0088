/*
 * Checks VoiceTaskRunner's threading. Posted tasks run on the voice thread in post order, a nested
 * runOnVoiceThread runs inline, and postWithCallback delivers its callback on the main thread.
 * Posting TryJoinNotifier sends TRY_JOIN_MEDIA_CHANNEL on the voice thread. TestHost.drain runs
 * everything before the log is compared.
 */
package com.yy.voice.yyvoicemanager

import android.os.Looper
import com.yy.appbase.notify.NotificationIdDef
import com.yy.framework.core.INotify
import com.yy.framework.core.NotificationCenter
import com.yy.voice.TestHost
import com.yy.voice.yyvoicemanager.yyvoicesdk.TryJoinNotifier
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class VoiceTaskRunnerTest {
    // Tasks run on the voice thread (inline when already there), callbacks on the main thread, TryJoinNotifier notifies.
    @Test
    fun runsOnVoiceThreadThenCallbackOnMainAndNotifiesTryJoin() {
        TestHost.setUp()
        val log = CopyOnWriteArrayList<String>()
        // Logs the notification id and whether it was delivered on the voice thread.
        val observer = INotify { log += "notify ${it.id} ${VoiceTaskRunner.isVoiceThread()}" }
        NotificationCenter.getGlobalInstance().registerObserver(NotificationIdDef.TRY_JOIN_MEDIA_CHANNEL, observer)
        VoiceTaskRunner.postWithCallback({
            // Already on the voice thread, so this runs before the next line and "inline" comes
            // first in the log.
            VoiceTaskRunner.runOnVoiceThread { log += "inline" }
            log += "task ${VoiceTaskRunner.isVoiceThread()}"
        }, { log += "callback ${Looper.myLooper() == Looper.getMainLooper()}" }, 0L)
        VoiceTaskRunner.post(TryJoinNotifier)
        VoiceTaskRunner.runOnVoiceThread { log += "posted ${VoiceTaskRunner.isVoiceThread()}" }
        TestHost.drain()
        // The global NotificationCenter outlives the test, so the observer is removed.
        NotificationCenter.getGlobalInstance().removeObserver(NotificationIdDef.TRY_JOIN_MEDIA_CHANNEL, observer)
        // The main-thread callback comes last, after the two tasks posted later.
        assertEquals(listOf("inline", "task true", "notify 1 true", "posted true", "callback true"), log)
    }
}
