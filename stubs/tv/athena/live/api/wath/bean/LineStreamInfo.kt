// Stand-in for the live SDK's CDN line stream description.
package tv.athena.live.api.wath.bean

import tv.athena.live.api.wath.MediaProtocol

data class LineStreamInfo(
    var streamRoomId: String? = null,
    var streamDefinition: String = "",
    var joinUids: List<Long> = emptyList(),
    var serviceProvider: Int = 0,
    var mediaProtocol: MediaProtocol? = null
)
