package com.yy.voice.mediav1impl.room

/**
 * Join state of a room's media channel.
 */
enum class JoinRoomState { NONE, JOINING, SUCCESS, FAIL, LEAVE }
