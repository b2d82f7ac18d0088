// Stands in for the app's notification message.
package com.yy.framework.core

class Notification private constructor(@JvmField val id: Int) {
    override fun toString() = "Notification(id=$id)"

    companion object {
        @JvmStatic
        fun obtain(id: Int): Notification = Notification(id)
    }
}
