// Stands in for the app's status bar state: the translucent flag (settable) and the system status bar height.
package com.yy.framework.core.ui

import android.content.Context

object StatusBarManager {
    /** Callers reach it through INSTANCE. */
    val INSTANCE: StatusBarManager
        get() = this

    @Volatile
    private var translucent = false

    fun isTranslucent(): Boolean = translucent

    fun setTranslucent(value: Boolean) {
        translucent = value
    }

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
