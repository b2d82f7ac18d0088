// Stand-in for the live SDK's mixed video layout and frame content infos.
package tv.athena.live.player.bean

data class ATHMixLayoutVideoInfo(
    var uid: String = "",
    var layoutX: Int = 0,
    var layoutY: Int = 0,
    var layoutW: Int = 0,
    var layoutH: Int = 0
)

data class ATHLiveMixVideoInfo(
    var uid: String = "",
    var frameContentTYpe: Int = 0,
    var info: ATHMixLayoutVideoInfo = ATHMixLayoutVideoInfo()
)
