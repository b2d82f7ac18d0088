/*
 * Supplies the current MediaRoomData; OtherRoomVoiceManager passes one to its BaseRoomMediaService
 * superclass.
 */
package com.yy.voice.mediav1impl.room

import com.yy.hiyo.voice.base.mediav1.bean.MediaRoomData

interface MediaRoomDataProvider {
    fun getRoomData() : MediaRoomData
}
