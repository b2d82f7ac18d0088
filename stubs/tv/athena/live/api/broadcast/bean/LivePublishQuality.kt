// Stand-in for the live SDK's publish quality reports (V1 lag level, V2 bitrates and robot verdict).
package tv.athena.live.api.broadcast.bean

data class LivePublishQuality(var uid: Long = 0, var catTonLeval: CatTonLeval = CatTonLeval.NONE) {
    enum class CatTonLeval { NONE, WEAK, NORMAL, MEDIUM, HIGH, DUMP }
}

data class LivePublishQualityV2(
    var encodedBitrate: Int = 0,
    var configBitRate: Int = 0,
    var networkQuality: Int = 0,
    var robotQuality: RobotQuality = RobotQuality()
) {
    data class RobotQuality(var conclusion: Int = 0, var reason: String? = null)
}
