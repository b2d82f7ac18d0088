// Stands in for the app's collection helpers.
package com.yy.base.utils

object FP {
    @JvmStatic
    fun empty(c: Collection<*>?): Boolean = c == null || c.isEmpty()
}
