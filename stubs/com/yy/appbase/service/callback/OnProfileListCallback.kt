// Stands in for the app's user profile request callback.
package com.yy.appbase.service.callback

import com.yy.appbase.data.UserInfoBean
import okhttp3.Call

abstract class OnProfileListCallback {
    abstract fun onError(call: Call?, e: Exception?, id: Int)

    abstract fun onResponseError(id: Int, message: String?, response: String?)

    abstract fun onUISuccess(userInfo: MutableList<UserInfoBean>?)
}
