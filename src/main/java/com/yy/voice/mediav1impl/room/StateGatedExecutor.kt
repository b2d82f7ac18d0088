/*
 * Holds submitted tasks until the executor is set to RUNNING, then executes them, and drops them
 * once it is set to DESTROY. submitTask and setState share the state and the pending list under
 * the instance lock. A switch to RUNNING replays the queued tasks in submission order through
 * submitTask. A DelayedTask is posted to the main thread rather than run inline.
 */
package com.yy.voice.mediav1impl.room

import com.yy.base.taskexecutor.YYTaskExecutor
import java.util.concurrent.CopyOnWriteArrayList

/** State of the gate: tasks wait while PREPARE, run while RUNNING, are dropped after DESTROY. */
enum class State { PREPARE, RUNNING, DESTROY }

abstract class StateGatedExecutor {

    /**
     * Written only under the instance lock. It starts at PREPARE, so early submissions are queued.
     */
    @Volatile
    private var state = State.PREPARE
    private val pendingTasks = CopyOnWriteArrayList<Runnable>()

    /**
     * The delay must be non-negative; a negative value throws at construction. The delay is handed
     * to postToMainThread when the task is submitted in RUNNING.
     */
    abstract class DelayedTask @JvmOverloads constructor(private val delayTs: Long = 0) : Runnable {
        private var cancelled = false
        fun setCancelled(value: Boolean) {
            cancelled = value
        }

        // The cancel flag is read when the posted callback fires, not when the task is posted.
        fun execute() {
            if (cancelled) {
                return
            }
            run()
        }

        fun getDelayTs(): Long {
            return delayTs
        }

        init {
            if (delayTs < 0) {
                throw RuntimeException("delayTs invalid:$delayTs")
            }
        }
    }

    /**
     * Returns 1 when the task is queued, 0 when it is run or posted, and -1 when it is dropped. A
     * plain Runnable runs on the caller's thread while the lock is held.
     */
    fun submitTask(task: Runnable): Int {
        synchronized(this) {
            when (state) {
                State.PREPARE -> {
                    pendingTasks.add(task)
                    return 1
                }
                State.RUNNING -> {
                    if (task is DelayedTask) {
                        YYTaskExecutor.postToMainThread(
                            { task.execute() },
                            task.getDelayTs()
                        )
                    } else {
                        task.run()
                    }
                    return 0
                }
                State.DESTROY -> return -1
                else -> throw IllegalAccessException("state:$state not define action!!!")
            }
        }
    }

    fun setState(newState: State) {
        synchronized(this) {
            if (newState == state) {
                return
            }
            state = newState
            // The replay re-enters submitTask under the same reentrant monitor. State is already
            // RUNNING, so each task executes now; for example, three queued tasks each return 0.
            if (state === State.RUNNING) {
                for (task in pendingTasks) {
                    submitTask(task)
                }
                pendingTasks.clear()
            } else if (state === State.DESTROY) {
                // Only a DelayedTask carries a cancel flag; a plain Runnable is just discarded by
                // the clear.
                for (task in pendingTasks) {
                    if (task is DelayedTask) {
                        task.setCancelled(true)
                    }
                }
                pendingTasks.clear()
            }
        }
    }
}
