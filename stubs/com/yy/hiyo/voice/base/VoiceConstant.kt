// Stand-in for the app's voice-base VoiceConstant: media scene ids.
package com.yy.hiyo.voice.base

object VoiceConstant {
    /** Scene id of the voice (radio) room, the one a media room starts with. */
    const val SCENE_ID_RADIO = 1044L
}
