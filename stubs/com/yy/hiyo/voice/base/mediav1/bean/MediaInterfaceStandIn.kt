// Stand-in implementation of the app's IMediaInterface: the host's context, official rooms, background views and video callbacks.
package com.yy.hiyo.voice.base.mediav1.bean

import android.content.Context
import android.view.View
import java.util.concurrent.CopyOnWriteArrayList

class MediaInterfaceStandIn(private val context: Context) : IMediaInterface {
    /** Channel ids the host treats as official rooms. */
    val officialRooms: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    /** Views currently put in the background layer. */
    val backgroundViews = CopyOnWriteArrayList<View>()

    /** The host's listeners of a watched video's size (uid, width, height) and first frame. */
    val sizeChangeCallbacks = CopyOnWriteArrayList<(Long, Int, Int) -> Unit>()
    val firstPlayCallbacks = CopyOnWriteArrayList<() -> Unit>()

    override fun getContext(): Context = context

    override fun isOfficialRoom(cid: String?): Boolean = cid != null && officialRooms.contains(cid)

    override fun addOrRemoveViewToBackground(view: View, add: Boolean) {
        if (add) backgroundViews.addIfAbsent(view) else backgroundViews.remove(view)
    }

    override fun callOnSizeChangeCallbacks(uid: Long, width: Int, height: Int) {
        sizeChangeCallbacks.forEach { it(uid, width, height) }
    }

    override fun callOnFirstPlayCallbacks() {
        firstPlayCallbacks.forEach { it() }
    }
}
