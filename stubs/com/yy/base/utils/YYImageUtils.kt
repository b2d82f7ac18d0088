// Stands in for the app's image URL helpers.
package com.yy.base.utils

object YYImageUtils {
    /** The URL suffix that asks the image server for a [size] px square thumbnail. */
    @JvmStatic
    fun getThumbnailPostfix(size: Int): String = "?w=$size&h=$size"
}
