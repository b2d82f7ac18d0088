// Stand-in for the live SDK's video position of one user in a mixed video area.
package tv.athena.live.api.videoarea

data class VideoPositionWrapper(
    var uid: Long = 0,
    var index: Int = 0,
    var x: Int = 0,
    var y: Int = 0,
    var width: Int = 0,
    var height: Int = 0
)
