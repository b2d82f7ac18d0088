// Stands in for the app's activity stack: holds the current activity the host sets.
package com.yy.base.startup

import android.app.Activity
import java.lang.ref.WeakReference

class ActivityStackManager private constructor() {
    @Volatile
    private var current: WeakReference<Activity>? = null

    fun currentActivity(): Activity? = current?.get()

    fun setCurrentActivity(activity: Activity?) {
        current = activity?.let { WeakReference(it) }
    }

    companion object {
        private val instance = ActivityStackManager()

        @JvmStatic
        fun getInstance(): ActivityStackManager = instance
    }
}
