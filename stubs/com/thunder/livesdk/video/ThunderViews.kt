// Stand-in for the RTC SDK's player and preview views: plain FrameLayouts.
package com.thunder.livesdk.video

import android.content.Context
import android.widget.FrameLayout

open class ThunderPlayerView(context: Context) : FrameLayout(context)

open class ThunderPreviewView(context: Context) : FrameLayout(context)
