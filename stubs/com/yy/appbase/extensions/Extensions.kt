// Stands in for the app's extension functions (package extensions).
package com.yy.appbase.extensions

import android.view.View
import com.yy.base.taskexecutor.YYTaskExecutor

/** A copy of the elements as a list. */
fun <T> Iterable<T>.getList(): List<T> = toList()

/** The simple class name, used as log tag. */
fun Any.getTAG(): String = javaClass.simpleName

/** Posts [block] to the main thread. */
fun onUi(block: () -> Unit) {
    YYTaskExecutor.postToMainThread(Runnable { block() })
}

fun View?.setGoneRight() {
    if (this != null && visibility != View.GONE) visibility = View.GONE
}

fun View?.setVisibleRight() {
    if (this != null && visibility != View.VISIBLE) visibility = View.VISIBLE
}

fun View?.setInvisibleRight() {
    if (this != null && visibility != View.INVISIBLE) visibility = View.INVISIBLE
}
