// Stand-in for the live SDK's video utils: parses line streams from middleware info.
package tv.athena.live.component.business.utils

import org.json.JSONArray
import tv.athena.live.api.wath.MediaProtocol
import tv.athena.live.api.wath.bean.LineStreamInfo

object ATHVideoUtils {
    /**
     * The stand-in reads a JSON array of lines with the fields of [LineStreamInfo]
     * (streamRoomId, streamDefinition, joinUids, serviceProvider, mediaProtocol); anything else gives null.
     */
    fun parseLineStreamInfo(info: String?): List<LineStreamInfo>? = try {
        val array = JSONArray(info ?: "")
        (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            val uids = o.optJSONArray("joinUids")
            LineStreamInfo(
                o.optString("streamRoomId", null), o.optString("streamDefinition"),
                (0 until (uids?.length() ?: 0)).map { uids!!.getLong(it) }, o.optInt("serviceProvider"),
                o.optString("mediaProtocol", null)?.let { MediaProtocol.valueOf(it) }
            )
        }
    } catch (e: Exception) {
        null
    }
}
