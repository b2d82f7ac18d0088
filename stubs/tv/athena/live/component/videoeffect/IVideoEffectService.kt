// Stand-in for the live SDK's video effect service interface and its AR gift result listener.
package tv.athena.live.component.videoeffect

import tv.athena.live.component.videoeffect.render.EffectRender
import tv.athena.live.component.videoeffect.render.VideoEffectConfig

interface IVideoEffectService {
    fun playARGiftEffect(effectPath: String, listener: IARGiftEffectListener?)
    fun setVideoEffectConfig(config: VideoEffectConfig)
    fun setEffectRender(effectRender: EffectRender)
}

interface IARGiftEffectListener {
    fun onSuccess(effectPath: String)
    fun onFail(code: Int, msg: String?)
}
