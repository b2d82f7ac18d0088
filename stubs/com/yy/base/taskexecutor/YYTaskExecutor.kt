// Stands in for the app's task executor: main-looper posts and delayed background tasks on one HandlerThread.
package com.yy.base.taskexecutor

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

object YYTaskExecutor {
    private var mainHandler: Handler? = null
    private var workerThread: HandlerThread? = null
    private var workerHandler: Handler? = null

    /** One handler per main looper, so removeCallbacks finds what was posted. */
    @Synchronized
    private fun main(): Handler {
        val looper = Looper.getMainLooper()
        return mainHandler?.takeIf { it.looper === looper } ?: Handler(looper).also { mainHandler = it }
    }

    /** The worker thread is started on first use and again if its looper has quit. */
    @Synchronized
    private fun worker(): Handler {
        workerHandler?.let { if (workerThread?.isAlive == true) return it }
        val thread = HandlerThread("YYTaskExecutor").apply { start() }
        workerThread = thread
        return Handler(thread.looper).also { workerHandler = it }
    }

    @JvmStatic
    fun postToMainThread(task: Runnable) {
        main().post(task)
    }

    @JvmStatic
    fun postToMainThread(task: Runnable, delayMillis: Long) {
        main().postDelayed(task, delayMillis)
    }

    @JvmStatic
    fun removeRunnableFromMainThread(task: Runnable) {
        main().removeCallbacks(task)
    }

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() === Looper.getMainLooper()

    /** Runs [task] on the background thread after [delayMillis]. */
    @JvmStatic
    fun execute(task: Runnable, delayMillis: Long) {
        worker().postDelayed(task, delayMillis)
    }

    @JvmStatic
    fun removeTask(task: Runnable) {
        worker().removeCallbacks(task)
    }
}
