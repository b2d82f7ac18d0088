/*
 * Shows one round seat in a voice room: a view inflated from a layout, holding the user's avatar,
 * a mic-state icon and a ring background. init must run first, because it builds mView, which
 * every other override reads. It also requests the user's profile asynchronously and loads the
 * avatar when the profile arrives. updateMicStatus records a forbidden or closed mic in
 * isMicMuted, and setSpeaking reads that flag so a muted seat never shows the speaking ring.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.views

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.yy.appbase.data.UserInfoBean
import com.yy.appbase.service.IUserInfoService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.service.callback.OnProfileListCallback
import com.yy.base.imageloader.ImageLoader
import com.yy.base.imageloader.view.RecycleImageView
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYImageView
import com.yy.base.utils.ResourceUtils
import com.yy.base.utils.YYImageUtils
import com.yy.hiyo.channel.base.SeatStatusUtils
import com.yy.voice.R
import okhttp3.Call

class RoundMicView : BaseSeatView() {
    /**
     * Assigned only in init, so reading it before init throws because it is lateinit.
     */
    lateinit var mView: View
    /**
     * True while the last mic status was forbidden or closed; setSpeaking depends on it.
     */
    private var isMicMuted = false

    override fun onPause() {
    }

    override fun onDetach() {
    }

    override fun updateMicStatus(micStatus: Int) {
        // Forbidden is tested before closed, so a status matching both shows the mute icon. Both
        // muted branches also reset the ring to the idle background, which clears any speaking
        // highlight.
        if (SeatStatusUtils.isMicForbidden(micStatus)) {
            isMicMuted = true
            mView.findViewById<YYImageView>(R.id.ivMic).visibility = View.VISIBLE
            ImageLoader.loadImage(
                mView.findViewById<ImageView>(R.id.ivMic),
                R.drawable.icon_seat_mute_mic
            )
            mView.findViewById<RecycleImageView>(R.id.ivRingBg).background =
                ResourceUtils.getDrawable(R.drawable.bg_round_mic)
        } else if (SeatStatusUtils.isMicClose(micStatus)) {
            isMicMuted = true
            mView.findViewById<YYImageView>(R.id.ivMic).visibility = View.VISIBLE
            ImageLoader.loadImage(
                mView.findViewById<ImageView>(R.id.ivMic),
                R.drawable.icon_seat_close_mic
            )
            mView.findViewById<RecycleImageView>(R.id.ivRingBg).background =
                ResourceUtils.getDrawable(R.drawable.bg_round_mic)
        } else {
            // The ring background is left as it was, so the next setSpeaking call decides it.
            isMicMuted = false
            mView.findViewById<RecycleImageView>(R.id.ivMic).visibility = View.GONE
        }
    }

    override fun setSpeaking(speaking: Boolean) {
        // For example, speaking=true after a forbidden status still picks bg_round_mic, because
        // isMicMuted is true.
        mView.findViewById<RecycleImageView>(R.id.ivRingBg).background =
            if (speaking && !isMicMuted) {
                ResourceUtils.getDrawable(R.drawable.bg_round_mic_specking)
            } else {
                ResourceUtils.getDrawable(R.drawable.bg_round_mic)
            }
    }

    override fun onTalkingChanged(isTalking: Boolean) {

    }

    override fun getContentView(): View {
        return mView
    }

    override fun init(uid: Long, ctx: Context, listener: MicClickListener?) {
        super.init(uid, ctx, listener)
        // Inflated without a parent, so the caller attaches it through getContentView.
        mView = View.inflate(context, R.layout.layout_round_mic_view, null)
        ServiceManagerProxy.getService(IUserInfoService::class.java)
            .getUserInfo(uid, object : OnProfileListCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    MLog.error("RoundMicView", "onError id:$id")
                }

                override fun onResponseError(id: Int, message: String?, response: String?) {
                    MLog.error(
                        "RoundMicView",
                        "onResponseError message:$message id:$id"
                    )
                }

                override fun onUISuccess(userInfo: MutableList<UserInfoBean>?) {
                    MLog.info("RoundMicView", "onUISuccess")
                    userInfo?.let {
                        MLog.info(
                            "RoundMicView",
                            "userInfo " + userInfo[0].avatar
                        )
                        // Only the first profile in the list is used, and the postfix for 75 is
                        // appended to its avatar URL.
                        ImageLoader.loadImage(
                            mView.findViewById(R.id.iv_avatar),
                            userInfo[0].avatar + YYImageUtils.getThumbnailPostfix(75)
                        )
                    }
                }
            })
        // A click passes this seat's uid to the listener, and nothing happens when the listener is
        // null.
        mView.setOnClickListener {
            listener?.onMicClick(uid)
        }
    }
}
