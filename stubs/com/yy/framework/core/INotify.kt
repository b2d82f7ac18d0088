// Stands in for the app's notification observer.
package com.yy.framework.core

fun interface INotify {
    fun notify(notification: Notification)
}
