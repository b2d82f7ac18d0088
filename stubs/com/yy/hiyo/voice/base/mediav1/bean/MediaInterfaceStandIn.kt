// Stand-in implementation of the app's IMediaInterface: the host's context, official rooms and background views (no video listeners).
package com.yy.hiyo.voice.base.mediav1.bean

import android.content.Context
import android.view.View
import java.util.concurrent.CopyOnWriteArrayList

class MediaInterfaceStandIn(private val context: Context) : IMediaInterface {
    /** Channel ids the host treats as official rooms. */
    val officialRooms: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    /** Views currently put in the background layer. */
    val backgroundViews = CopyOnWriteArrayList<View>()

    override fun getContext(): Context = context

    override fun isOfficialRoom(cid: String?): Boolean = cid != null && officialRooms.contains(cid)

    override fun addOrRemoveViewToBackground(view: View, add: Boolean) {
        if (add) backgroundViews.addIfAbsent(view) else backgroundViews.remove(view)
    }

    /** The host here has no size or first-frame listeners to call. */
    override fun callOnSizeChangeCallbacks(uid: Long, width: Int, height: Int) {}

    override fun callOnFirstPlayCallbacks() {}
}
