// Stands in for the app's live video callback; implementers override what they need.
package com.yy.appbase.live

interface LiveCallback {
    fun onVideoStart(anchorId: Long, width: Int, height: Int, isCdn: Boolean) {}

    fun onVideoStreamOpen(anchorId: Long) {}

    fun onVideoSizeChange(anchorId: Long, width: Int, height: Int, rotation: Int) {}

    fun onVideoStop(anchorId: Long) {}

    fun onSourceChange(isCdn: Boolean) {}

    fun onAudienceWatch(success: Boolean, code: Int) {}
}
