// Stands in for the app's resource helpers: reads resources of RuntimeContext.sApplicationContext.
package com.yy.base.utils

import android.graphics.drawable.Drawable
import com.yy.base.env.RuntimeContext

object ResourceUtils {
    @JvmStatic
    fun getDrawable(resId: Int): Drawable? =
        requireNotNull(RuntimeContext.sApplicationContext) { "RuntimeContext.sApplicationContext is not set" }
            .getDrawable(resId)
}
