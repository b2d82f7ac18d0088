// Stands in for the app's image loader: sets resources on the view; URL loads are only recorded (nothing fetched).
package com.yy.base.imageloader

import android.widget.ImageView
import com.yy.base.logger.MLog
import java.util.WeakHashMap

object ImageLoader {
    private val urls = WeakHashMap<ImageView, String>()

    @JvmStatic
    fun loadImage(view: ImageView?, resId: Int) {
        view?.setImageResource(resId)
    }

    /** Records [url] as the view's image; no network fetch is made. */
    @JvmStatic
    fun loadImage(view: ImageView?, url: String?) {
        MLog.info("ImageLoader", "loadImage $url")
        if (view != null) synchronized(urls) { urls[view] = url }
    }

    /** The URL last loaded into [view], if any. */
    @JvmStatic
    fun urlOf(view: ImageView): String? = synchronized(urls) { urls[view] }
}
