/*
 * Drives one RoundMicView under Robolectric through its seat states: the avatar loads as a 75 px
 * thumbnail of the stored user's URL, a click reports the seat uid, and the ring and mic icon
 * follow the speaking and mic flags. A forbidden or closed mic resets the ring and ignores
 * setSpeaking(true) until the status goes back to 0, which also hides the mic icon.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.views

import android.view.View
import android.widget.ImageView
import com.yy.appbase.data.UserInfoBean
import com.yy.base.imageloader.ImageLoader
import com.yy.base.utils.YYImageUtils
import com.yy.hiyo.channel.base.SeatStatusUtils
import com.yy.voice.R
import com.yy.voice.TestHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RoundMicViewTest {
    /**
     * Reads the resource id Robolectric recorded for the view's background, or for an ImageView's
     * drawable when bg is false, so states compare as drawable ids.
     */
    private fun resOf(v: View, bg: Boolean = true) =
        shadowOf(if (bg) v.background else (v as ImageView).drawable).createdFromResId

    @Test
    fun seatShowsAvatarMicStatusRingAndReportsClick() {
        val ctx = TestHost.setUp()
        TestHost.userInfo.putUserInfo(UserInfoBean(7L, "n", "http://img/7.png"))
        val clicks = mutableListOf<Long>()
        val seat = RoundMicView()
        seat.init(7L, ctx, object : MicClickListener { override fun onMicClick(uid: Long) { clicks += uid } })
        TestHost.drain()
        val v = seat.getContentView()
        val mic = v.requireViewById<ImageView>(R.id.ivMic)
        val ring = v.requireViewById<View>(R.id.ivRingBg)
        assertEquals("http://img/7.png" + YYImageUtils.getThumbnailPostfix(75), ImageLoader.urlOf(v.requireViewById<ImageView>(R.id.iv_avatar)))
        v.performClick()
        assertEquals(listOf(7L), clicks)

        seat.setSpeaking(true)
        assertEquals(R.drawable.bg_round_mic_specking, resOf(ring))
        seat.updateMicStatus(SeatStatusUtils.FLAG_MIC_FORBIDDEN)
        assertEquals(View.VISIBLE, mic.visibility)
        assertEquals(R.drawable.icon_seat_mute_mic, resOf(mic, false))
        assertEquals(R.drawable.bg_round_mic, resOf(ring))
        seat.setSpeaking(true)
        assertEquals(R.drawable.bg_round_mic, resOf(ring))
        seat.updateMicStatus(SeatStatusUtils.FLAG_MIC_CLOSE)
        assertEquals(R.drawable.icon_seat_close_mic, resOf(mic, false))

        seat.updateMicStatus(0)
        assertEquals(View.GONE, mic.visibility)
        seat.setSpeaking(true)
        assertEquals(R.drawable.bg_round_mic_specking, resOf(ring))
        seat.setSpeaking(false)
        assertEquals(R.drawable.bg_round_mic, resOf(ring))
    }
}
