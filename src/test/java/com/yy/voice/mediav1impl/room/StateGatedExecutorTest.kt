/*
 * Checks how DefaultVoiceRoom gates submitted tasks by its state, through submitTask's return
 * codes and the order in which tasks append to log.
 */
package com.yy.voice.mediav1impl.room

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StateGatedExecutorTest {
    private val log = mutableListOf<String>()

    /**
     * Delay 0, so once the gate opens it runs at the next idle of the main looper, not inline.
     */
    private inner class Delayed(private val name: String) : StateGatedExecutor.DelayedTask(0) {
        override fun run() { log += name }
    }

    // Tasks queue while preparing, run in order once running, and are dropped after destroy.
    @Test
    fun queuesWhilePreparingRunsInOrderAndDropsAfterDestroy() {
        val gate = DefaultVoiceRoom()
        // While the room is preparing, submitTask queues each task and returns 1.
        assertEquals(1, gate.submitTask(Runnable { log += "a" }))
        assertEquals(1, gate.submitTask(Delayed("d")))
        assertEquals(1, gate.submitTask(Runnable { log += "b" }))
        assertEquals(emptyList<String>(), log)
        gate.setState(State.RUNNING)
        assertEquals(listOf("a", "b"), log) // a delayed task goes to the main thread
        shadowOf(Looper.getMainLooper()).idle()
        // Once running, a plain task runs inline and returns 0, so c lands after d, which ran when
        // the looper was idled.
        assertEquals(0, gate.submitTask(Runnable { log += "c" }))
        assertEquals(listOf("a", "b", "d", "c"), log)
        gate.setState(State.DESTROY)
        // After destroy, submission returns -1 and the task never runs.
        assertEquals(-1, gate.submitTask(Runnable { log += "e" }))

        val other = DefaultVoiceRoom()
        val queued = Delayed("x")
        other.submitTask(queued)
        other.submitTask(Runnable { log += "y" })
        // Destroy drops the queue: neither running the queued delayed task by hand nor reopening
        // the gate runs x or y.
        other.setState(State.DESTROY)
        queued.execute()
        other.setState(State.RUNNING)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("a", "b", "d", "c"), log)
    }
}
