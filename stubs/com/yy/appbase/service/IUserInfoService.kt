// Stands in for the app's user info service.
package com.yy.appbase.service

import com.yy.appbase.service.callback.OnProfileListCallback

interface IUserInfoService {
    fun getUserInfo(uid: Long, callback: OnProfileListCallback)
}
