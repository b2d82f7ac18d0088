/*
 * Declares DefaultVoiceRoom as a StateGatedExecutor subclass that adds no members of its own.
 */
package com.yy.voice.mediav1impl.room

class DefaultVoiceRoom : StateGatedExecutor()
