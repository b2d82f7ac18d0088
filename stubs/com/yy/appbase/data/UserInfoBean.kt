// Stands in for the app's user profile bean.
package com.yy.appbase.data

data class UserInfoBean(var uid: Long = 0L, var nick: String = "", var avatar: String = "")
