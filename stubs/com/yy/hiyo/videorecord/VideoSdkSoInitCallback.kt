// Stands in for the app's video play SDK load callback.
package com.yy.hiyo.videorecord

interface VideoSdkSoInitCallback {
    fun initComplete(success: Boolean)
}
