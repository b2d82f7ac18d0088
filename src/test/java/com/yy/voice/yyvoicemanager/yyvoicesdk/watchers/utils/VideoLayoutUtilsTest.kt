/*
 * Checks VideoLayoutUtils on a 1080 by 1920 screen. Video slots fill the screen for a single user,
 * then split into two 960-high rows whose columns narrow to 540, 360 and 270 px as users are
 * added. Mic seats come out as square cells in rows of four.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.utils

import com.yy.hiyo.voice.base.bean.MicInfo
import org.junit.Assert.assertEquals
import org.junit.Test

class VideoLayoutUtilsTest {
    private fun users(n: Int) = List(n) { MicInfo(it + 1L, 1, it + 1) }

    private fun video(n: Int) = VideoLayoutUtils.calculateVideoLayout(users(n), 1080, 1920).map { listOf(it.x, it.y, it.width, it.height) }

    @Test
    fun videoSlotsShrinkAtTheRoleStepsAndMicSeatsGoInRowsOfFour() {
        assertEquals(emptyList<Any>(), video(0))
        assertEquals(listOf(listOf(0, 0, 1080, 1920)), video(1))
        assertEquals(listOf(listOf(0, 0, 540, 960), listOf(540, 0, 540, 960), listOf(0, 960, 540, 960)), video(3))
        assertEquals(listOf(0, 960, 360, 960), video(4)[3])
        assertEquals(listOf(listOf(0, 0, 270, 960), listOf(810, 0, 270, 960)), video(7).let { listOf(it[0], it[3]) })
        assertEquals(listOf(0, 960, 270, 960), video(7)[4])
        val mic = VideoLayoutUtils.calculateMicLayout(1080, users(5))
        // Each seat is 1080 / 4 = 270 px, so the fifth user wraps to x 0, y 270.
        assertEquals(listOf(listOf(5L, 5, 0, 270, 270, 270, VideoLayoutUtils.TYPE_MIC)),
            mic.drop(4).map { listOf(it.uid, it.position, it.x, it.y, it.width, it.height, it.type) })
    }
}
