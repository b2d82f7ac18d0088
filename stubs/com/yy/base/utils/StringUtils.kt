// Stands in for the app's string helpers.
package com.yy.base.utils

object StringUtils {
    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s.isNullOrEmpty()

    @JvmStatic
    fun isNotEmpty(s: CharSequence?): Boolean = !s.isNullOrEmpty()

    @JvmStatic
    fun equals(a: String?, b: String?): Boolean = a == b

    /** The number in [s], or 0 when it is null or not a number. */
    @JvmStatic
    fun safeParseLong(s: String?): Long = s?.trim()?.toLongOrNull() ?: 0L
}
