// Stands in for the app's screen metrics helper: reads the system display metrics.
package com.yy.base.utils

import android.content.res.Resources

class ScreenUtils private constructor() {
    val heightPixels: Int
        get() = Resources.getSystem().displayMetrics.heightPixels

    companion object {
        private val instance = ScreenUtils()

        @JvmStatic
        fun getInstance(): ScreenUtils = instance
    }
}
