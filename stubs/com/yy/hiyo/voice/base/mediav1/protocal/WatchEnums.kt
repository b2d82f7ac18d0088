// Stand-in for the app's voice-base watch results: WatchState (why a watch state changed) and ParseFail.
package com.yy.hiyo.voice.base.mediav1.protocal

enum class WatchState { SUCEESS, PLAY_ERROR, TIMEOUT, STOP }

/** Why middleware info gave no stream to preview. */
enum class ParseFail { ERR_INPUT_ERROR, ERR_NO_CDN }
