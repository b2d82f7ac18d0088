// Stands in for the app's A/B test definitions: each holds the group a caller assigns (null: not in a test).
package com.yy.appbase.abtest.newab

enum class NewABDefine {
    VIDEO_LIVE_STREAM_STRATEGY,
    VIDEO_WATCH_SOURCE,
    CUSTOM_CATON_FPS_COLECT;

    @Volatile
    var test: NAB? = null
}
