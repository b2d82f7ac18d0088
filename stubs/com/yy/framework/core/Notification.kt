// Stands in for the app's notification message.
package com.yy.framework.core

class Notification private constructor(@JvmField val id: Int, @JvmField val obj: Any?) {
    override fun toString() = "Notification(id=$id, obj=$obj)"

    companion object {
        @JvmStatic
        @JvmOverloads
        fun obtain(id: Int, obj: Any? = null): Notification = Notification(id, obj)
    }
}
