/*
 * Runs tasks on one background handler thread that is created on first use, and can post a
 * completion callback to the main thread afterwards. post and postDelayed both go through
 * postWithCallback. It starts the thread, wraps the task, records the wrapper in pendingTasks
 * under the original task, and schedules it with the given delay.
 */
package com.yy.voice.yyvoicemanager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.yy.base.taskexecutor.YYTaskExecutor;

import java.util.concurrent.ConcurrentHashMap;

public class VoiceTaskRunner {
    private static HandlerThread thread = null;
    private static Handler handler = null;
    private static ConcurrentHashMap<Runnable, Runnable> pendingTasks = new ConcurrentHashMap<>();

    /**
     * Synchronized so that concurrent first callers create and start exactly one HandlerThread and
     * Handler.
     */
    private static synchronized void ensureThread() {
        if (thread == null) {
            thread = new HandlerThread("YYVoiceHandlerThread", Process.THREAD_PRIORITY_DEFAULT);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public static void post(Runnable task) {
        postWithCallback(task, null, 0L);
    }

    public static void postDelayed(Runnable task, Long delayMs) {
        postWithCallback(task, null, delayMs);
    }

    public static void postWithCallback(final Runnable task, final Runnable callback, Long delayMs) {
        if (task == null) {
            return;
        }

        ensureThread();
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                task.run();
                if (callback != null) {
                    YYTaskExecutor.postToMainThread(callback);
                }
                pendingTasks.remove(task);
            }
        };

        // Keyed by the original Runnable, so posting the same task twice keeps only the latest
        // wrapper in the map, though both wrappers still run.
        pendingTasks.put(task, wrapper);
        handler.postDelayed(wrapper, delayMs);
    }

    public static boolean isVoiceThread() {
        return Thread.currentThread() == thread;
    }

    public static void runOnVoiceThread(Runnable task) {
        // Runs inline when already on the voice thread, otherwise queues with zero delay.
        if (isVoiceThread()) {
            task.run();
        } else {
            post(task);
        }
    }
}
