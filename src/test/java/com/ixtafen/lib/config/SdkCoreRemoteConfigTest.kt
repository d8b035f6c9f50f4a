package com.ixtafen.lib.config

import android.os.Looper
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.AppStartRunner
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.EyewindSdk2

/**
 * Remote config as MyApplication sets it (source "umeng"): values come from Umeng's online config,
 * here its defaults (res/xml/sdkcore_test_remote_defaults.xml), since there is no Umeng server.
 */
@RunWith(AppStartRunner::class)
class SdkCoreRemoteConfigTest {

    /**
     * This runs after the runner's app start, so MyApplication has already chosen the "umeng"
     * source.
     */
    @Before
    fun umengHoldsTheTestValues() {
        // Umeng's start, which this build (no UMENG_APPKEY) skips, gives Umeng its context.
        UMConfigure.preInit(RuntimeEnvironment.getApplication(), "sdkcore-test", "umeng")
        // Umeng holds only these defaults, so every value read comes from the XML file.
        UMRemoteConfig.getInstance().setDefaults(R.xml.sdkcore_test_remote_defaults)
        // The fetch UmengConfigSource started at init completes (and brings nothing).
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theUmengSourceReadsUmengAndFallsBackToTheCallersDefault() {
        assertEquals("umeng", EyewindSdk2.getSource())
        // The XML gives "bottom" for this key, so "top" would mean Umeng was not read.
        assertEquals("bottom", IxtafenConfig.getString("ixtafen_test_banner", "top"))
        assertEquals("top", IxtafenConfig.getString("ixtafen_test_absent", "top"))
        assertEquals(7, IxtafenConfig.getInt("ixtafen_test_absent", 7))
        // A value that is no number gives the default.
        assertEquals(7, IxtafenConfig.getInt("ixtafen_test_count", 7))
    }

    @Test
    fun eachSourceFallsBackInItsOwnWay() {
        // Firebase's source has no such value: the default, Umeng is not asked.
        IxtafenConfig.setSource("firebase")
        // The source change lasts only for this test, because each test runs in a sandbox of its
        // own.
        assertEquals("top", IxtafenConfig.getString("ixtafen_test_banner", "top"))
        // Yifants (packaged, no value) answers for "qixun": its default, no chain either.
        IxtafenConfig.setSource("qixun")
        assertEquals("top", IxtafenConfig.getString("ixtafen_test_banner", "top"))
        // Huawei's config is not packaged: every available source in turn (Firebase, then Umeng).
        IxtafenConfig.setSource("huawei")
        assertEquals("bottom", IxtafenConfig.getString("ixtafen_test_banner", "top"))
        // A key that no source holds still ends in the caller's default.
        assertEquals("top", IxtafenConfig.getString("ixtafen_test_absent", "top"))
    }
}
