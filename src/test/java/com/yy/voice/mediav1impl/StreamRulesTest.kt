/*
 * Checks the pure stream rules of StreamInfoFactory, StreamSelector and StreamSubTypeSelector. The
 * fixtures build CDN streams from line infos and Thunder streams directly, and the tests pass them
 * to the selectors in fixed lists, so results depend on list order as well as on rate, subtype and
 * uid. Several rules read global state: the RTC trans config in UnifyConfig, the stream strategy
 * test group, the env-setting flag and the key_use_source_watch setting. Tests set these and
 * tearDown restores them.
 */
package com.yy.voice.mediav1impl

import com.yy.appbase.abtest.newab.NAB
import com.yy.appbase.abtest.newab.NewABDefine
import com.yy.appbase.unifyconfig.BssCode
import com.yy.appbase.unifyconfig.UnifyConfig
import com.yy.appbase.unifyconfig.config.ChannelRtcTransConfig
import com.yy.appbase.unifyconfig.config.ChannelRtcTransData
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.SystemUtils
import com.yy.hiyo.voice.base.mediav1.bean.ServiceProvider
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType.STREAM_SUBTYPE_CDN_DASH
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType.STREAM_SUBTYPE_CDN_FLV
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType.STREAM_SUBTYPE_THUNDER_RAW
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType.STREAM_SUBTYPE_THUNDER_TRANS
import com.yy.hiyo.voice.base.mediav1.bean.ThunderVideoStreamInfo
import com.yy.voice.mediav1impl.room.StreamInfoFactory
import com.yy.voice.mediav1impl.room.StreamSubTypeSelector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.athena.live.api.wath.bean.LineStreamInfo

/** Stream selection and fallbacks, subtype choice and scene id, stream building. */
class StreamRulesTest {
    /**
     * Takes uid 5 from the line's uid list and rate hd; the fourth argument 3 yields provider
     * WANGSU, as the first test asserts.
     */
    private val flvHd = StreamInfoFactory.toCdnStreamInfo(LineStreamInfo("r", "hd", listOf(5L), 3))
    private val flvSd = StreamInfoFactory.toCdnStreamInfo(LineStreamInfo("r", "sd", listOf(5L), 2))
    /**
     * Has uid 6, so it never matches uid 5; below, it is picked only for uid 0.
     */
    private val flvOther = StreamInfoFactory.toCdnStreamInfo(LineStreamInfo("r", "sd", listOf(6L)))
    /**
     * The raw Thunder stream of uid 5, with no rate.
     */
    private val raw = StreamInfoFactory.createVideoStreamInfo("5")
    /**
     * Trans streams of uid 5 with explicit rates; transSd comes before transHd in the lists, which
     * decides the auto case.
     */
    private val transSd = ThunderVideoStreamInfo(STREAM_SUBTYPE_THUNDER_TRANS, "5", 2, codeRate = "sd")
    private val transHd = ThunderVideoStreamInfo(STREAM_SUBTYPE_THUNDER_TRANS, "5", 0, codeRate = "hd")

    /**
     * Resets every global the tests change, so the tests do not depend on their run order.
     */
    @After
    fun tearDown() {
        NewABDefine.VIDEO_LIVE_STREAM_STRATEGY.test = null
        SystemUtils.showEnvSetting = false
        SettingFlags.putIntValue("key_use_source_watch", -1)
        UnifyConfig.setConfigData(BssCode.CHANNEL_RTC_TRANS_CONFIG, null)
    }

    @Test
    fun buildsStreamsFromLinesAndTransIds() {
        assertEquals(listOf("5", "hd", ServiceProvider.WANGSU, STREAM_SUBTYPE_CDN_FLV), flvHd.let { listOf(it.uid, it.codeRate, it.provider, it.subType) })
        assertEquals(ServiceProvider.UNKNOWN, flvSd.provider)
        // An empty line info still yields a stream, with uid "0".
        assertEquals("0", StreamInfoFactory.toCdnStreamInfo(LineStreamInfo()).uid)
        // Without a trans config, trans id 2 reads as sd.
        assertEquals("sd", StreamInfoFactory.createTransVideoStreamInfo("5", 2, 640, 360).codeRate)
        // With config fields (9, 4, 7), the asserts below show auto default 9, hd 4 and sd 7;
        // under this config, trans id 4 reads as hd.
        UnifyConfig.setConfigData(BssCode.CHANNEL_RTC_TRANS_CONFIG, ChannelRtcTransConfig(ChannelRtcTransData(9, 4, 7)))
        assertEquals("hd", StreamInfoFactory.createTransVideoStreamInfo("5", 4, 640, 360).codeRate)
        // The definition lookup ignores case, so HD gives 4, and an unknown name gives 0.
        assertEquals(listOf(4, 7, 0, 9), listOf(StreamSelector.getTransIdByDefinition("HD"), StreamSelector.getTransIdByDefinition("sd"),
            StreamSelector.getTransIdByDefinition("x"), StreamSelector.getAutoDefaultTransId()))
        UnifyConfig.setConfigData(BssCode.CHANNEL_RTC_TRANS_CONFIG, null)
        // With the config cleared, built-in ids apply: hd 0, sd 2, and auto 0, the same as an
        // unknown name.
        assertEquals(listOf(0, 2, 0), listOf("hd", "sd", "auto").map { StreamSelector.getTransIdByDefinition(it) })
    }

    @Test
    fun selectsByRateTypeAndUidWithFallbacks() {
        // Order matters here: flvOther comes before the uid 5 CDN streams, and transSd comes
        // before transHd.
        val all = listOf(flvOther, flvSd, flvHd, raw, transSd, transHd)
        // CDN: the rate, "auto" as hd, else the uid's first of the type.
        assertSame(flvHd, StreamSelector.selectStream("hd", all, 5))
        // For CDN streams, auto is treated as hd.
        assertSame(flvHd, StreamSelector.selectStream("auto", all, 5))
        // No ld stream exists, so the first FLV stream of uid 5, flvSd, is taken.
        assertSame(flvSd, StreamSelector.selectStream("ld", all, 5))
        // Uid 0 does not filter by uid here: flvOther, with uid 6, is the list's first FLV stream.
        assertSame(flvOther, StreamSelector.selectStream("ld", all, 0))
        // DASH missing: FLV.
        assertSame(flvSd, StreamSelector.selectStream("hd", listOf(flvSd, raw), 5, STREAM_SUBTYPE_CDN_DASH))
        // Thunder trans: the rate, "auto" the first, none: the first Thunder stream.
        assertSame(transHd, StreamSelector.selectStream("hd", all, 5, STREAM_SUBTYPE_THUNDER_TRANS))
        // For trans, auto takes the first trans stream in list order.
        assertSame(transSd, StreamSelector.selectStream("auto", all, 5, STREAM_SUBTYPE_THUNDER_TRANS))
        // With no trans stream, the first Thunder stream, the raw one, is taken.
        assertSame(raw, StreamSelector.selectStream("hd", listOf(flvHd, raw), 5, STREAM_SUBTYPE_THUNDER_TRANS))
        // The default subtype finds no CDN stream and selectStream does not fall back across
        // types, so the result is null.
        assertNull(StreamSelector.selectStream("hd", listOf(raw), 5))
        // With fallback: any stream of the uid, else null.
        assertSame(raw, StreamSelector.selectStreamWithFallback("hd", listOf(flvOther, raw), 5, STREAM_SUBTYPE_CDN_FLV))
        // Neither the subtype nor uid 5 matches, so even the fallback gives null.
        assertNull(StreamSelector.selectStreamWithFallback("hd", listOf(flvOther), 5, STREAM_SUBTYPE_THUNDER_RAW))
        assertSame(raw, StreamSelector.findStream(STREAM_SUBTYPE_THUNDER_RAW, 5, all, true))
        // No stream of uid 7 exists.
        assertNull(StreamSelector.findStream(STREAM_SUBTYPE_CDN_FLV, 7, all, true))
        val lines = listOf(LineStreamInfo(streamDefinition = "hd"), LineStreamInfo(streamDefinition = "ld"))
        assertSame(lines[0], StreamSelector.findLineStream("hd", lines))
        // With no sd line, the lookup falls back to the ld line; with no lines at all, it gives
        // null.
        assertSame(lines[1], StreamSelector.findLineStream("sd", lines))
        assertNull(StreamSelector.findLineStream("sd", emptyList()))
        // The label uses the rate argument sd rather than the stream's hd, and appends the size.
        assertEquals("cdn-flv:sd观看 640x360", StreamSelector.buildStreamLabel(flvHd, 640, 360, "sd"))
        // Without a size, the label ends after the rate with a trailing space.
        assertEquals("rtc:hd观看 ", StreamSelector.buildStreamLabel(transHd))
        // A zero width drops the size even when the height is nonzero.
        assertEquals("源流 ", StreamSelector.buildStreamLabel(raw, 0, 360))
    }

    @Test
    fun choosesSubtypeAndSceneId() {
        // Outside test group B: always FLV and the scene id as given.
        assertEquals(STREAM_SUBTYPE_CDN_FLV, StreamSubTypeSelector.chooseSubType(true, true))
        // Outside group B, the flags do not change the scene id.
        assertEquals(1044L, StreamSubTypeSelector.adjustSceneId(1044L, true, true))
        NewABDefine.VIDEO_LIVE_STREAM_STRATEGY.test = NAB.B
        // In group B with both flags off, the choice is FLV.
        assertEquals(STREAM_SUBTYPE_CDN_FLV, StreamSubTypeSelector.chooseSubType(false, false))
        // With both flags on, the choice is one of three subtypes, and the test accepts any of
        // them.
        assertTrue(StreamSubTypeSelector.chooseSubType(true, true) in setOf(STREAM_SUBTYPE_CDN_DASH, STREAM_SUBTYPE_CDN_FLV, STREAM_SUBTYPE_THUNDER_TRANS))
        // Only scene id 1044 is adjusted: digit 1, 2 or 3 is appended for flags (true, true),
        // (true, false) and (false, true). Both false keeps 1044, and scene 7 stays 7.
        assertEquals(listOf(10441L, 10442L, 10443L, 1044L, 7L), listOf(
            StreamSubTypeSelector.adjustSceneId(1044L, true, true), StreamSubTypeSelector.adjustSceneId(1044L, true, false),
            StreamSubTypeSelector.adjustSceneId(1044L, false, true), StreamSubTypeSelector.adjustSceneId(1044L, false, false),
            StreamSubTypeSelector.adjustSceneId(7L, true, true)))
        // The debug setting overrides, but a source not allowed falls back to FLV.
        SystemUtils.showEnvSetting = true
        // With the env setting shown, value 1 forces the raw Thunder source even with both flags
        // off.
        SettingFlags.putIntValue("key_use_source_watch", 1)
        assertEquals(STREAM_SUBTYPE_THUNDER_RAW, StreamSubTypeSelector.chooseSubType(false, false))
        SettingFlags.putIntValue("key_use_source_watch", 2)
        // Value 2 asks for DASH, which the second flag allows; with only the first flag, FLV is
        // used.
        assertEquals(STREAM_SUBTYPE_CDN_DASH, StreamSubTypeSelector.chooseSubType(false, true))
        assertEquals(STREAM_SUBTYPE_CDN_FLV, StreamSubTypeSelector.chooseSubType(true, false))
        SettingFlags.putIntValue("key_use_source_watch", 3)
        // Value 3 asks for trans, which the first flag allows; with only the second flag, FLV is
        // used.
        assertEquals(STREAM_SUBTYPE_THUNDER_TRANS, StreamSubTypeSelector.chooseSubType(true, false))
        assertEquals(STREAM_SUBTYPE_CDN_FLV, StreamSubTypeSelector.chooseSubType(false, true))
    }
}
