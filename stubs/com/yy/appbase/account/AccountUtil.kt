// Stands in for the app's account holder: the signed-in uid, set by the host.
package com.yy.appbase.account

object AccountUtil {
    @Volatile
    private var uid = 0L

    @JvmStatic
    fun getUid(): Long = uid

    @JvmStatic
    fun setUid(value: Long) {
        uid = value
    }
}
