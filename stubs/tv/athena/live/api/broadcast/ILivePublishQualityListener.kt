// Stand-in for the live SDK's publish quality listener.
package tv.athena.live.api.broadcast

import tv.athena.live.api.broadcast.bean.LivePublishQuality
import tv.athena.live.api.broadcast.bean.LivePublishQualityV2

interface ILivePublishQualityListener {
    fun notifyLivePublishQuality(livePublishQuality: LivePublishQuality)
    fun notifyLivePublishQualityV2(livePublishQuality: LivePublishQualityV2)
}
