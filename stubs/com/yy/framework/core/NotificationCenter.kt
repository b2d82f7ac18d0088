// Stands in for the app's notification center: dispatches each notification to the observers of its id.
package com.yy.framework.core

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class NotificationCenter {
    private val observers = ConcurrentHashMap<Int, CopyOnWriteArrayList<INotify>>()

    fun registerObserver(id: Int, observer: INotify) {
        observers.getOrPut(id) { CopyOnWriteArrayList() }.addIfAbsent(observer)
    }

    fun removeObserver(id: Int, observer: INotify) {
        observers[id]?.remove(observer)
    }

    /** Calls every observer of the notification's id on the calling thread. */
    fun notify(notification: Notification) {
        observers[notification.id]?.forEach { it.notify(notification) }
    }

    companion object {
        private val global = NotificationCenter()

        @JvmStatic
        fun getGlobalInstance(): NotificationCenter = global
    }
}
