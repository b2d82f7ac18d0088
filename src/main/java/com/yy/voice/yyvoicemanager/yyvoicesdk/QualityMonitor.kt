/*
 * Contract for monitors that turn live state changes into quality callbacks and can be reset.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.hiyo.voice.base.mediav1.callback.ILiveQualityCallback

/**
 * 监视卡顿等直播质量情况
 */
public interface QualityMonitor {
    public fun onStateChanged(state: Int, extra: Int)
    public fun reset()
    public fun setCallback(callback: ILiveQualityCallback?)
}
