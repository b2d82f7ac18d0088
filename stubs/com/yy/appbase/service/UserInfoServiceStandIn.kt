// Stand-in implementation of the app's user info service: answers from user infos a caller put in.
package com.yy.appbase.service

import com.yy.appbase.data.UserInfoBean
import com.yy.appbase.service.callback.OnProfileListCallback
import com.yy.base.taskexecutor.YYTaskExecutor
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class UserInfoServiceStandIn : IUserInfoService {
    private val infos = ConcurrentHashMap<Long, UserInfoBean>()
    private val requestId = AtomicInteger()

    fun putUserInfo(info: UserInfoBean) {
        infos[info.uid] = info
    }

    /** Answers on the main thread: the known info, or a response error for an unknown uid. */
    override fun getUserInfo(uid: Long, callback: OnProfileListCallback) {
        val id = requestId.incrementAndGet()
        val info = infos[uid]
        YYTaskExecutor.postToMainThread {
            if (info != null) callback.onUISuccess(mutableListOf(info))
            else callback.onResponseError(id, "no user info for uid $uid", null)
        }
    }
}
