// Stand-in for the live SDK's video effect render and effect configuration types (opaque to the project).
package tv.athena.live.component.videoeffect.render

interface EffectRender

open class VideoEffectConfig
