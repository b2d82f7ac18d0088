// Stands in for the app's view extension functions (package extension).
package com.yy.appbase.extension

import android.view.View
import android.view.ViewGroup

/** The group's child views, in order. */
fun ViewGroup.getChildren(): List<View> = (0 until childCount).map { getChildAt(it) }
