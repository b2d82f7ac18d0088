// Stand-in for the app's voice-base VoiceScene: where offline voice is used (no scene is named by the project).
package com.yy.hiyo.voice.base.offlinevoice;

public enum VoiceScene {
}
