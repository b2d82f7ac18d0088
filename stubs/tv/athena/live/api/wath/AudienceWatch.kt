// Stand-in for the live SDK's audience watch types: CDN status, media protocol, line stream listener.
package tv.athena.live.api.wath

import tv.athena.live.api.wath.bean.LineStreamInfo

enum class AudienceCDNStatus { WAIT, END }

enum class MediaProtocol { THUNDER_BOLOT }

/** Filled by the caller's block; the SDK calls the two functions it was given. */
class AudienceLineStreamInfoListener {
    var recommendLineStream: ((List<LineStreamInfo>) -> Unit)? = null
        private set
    var audienceCDNStatus: ((AudienceCDNStatus) -> Unit)? = null
        private set

    fun onRecommendLineStream(fn: (List<LineStreamInfo>) -> Unit) {
        recommendLineStream = fn
    }

    fun onAudienceCDNStatus(fn: (AudienceCDNStatus) -> Unit) {
        audienceCDNStatus = fn
    }
}
