/*
 * Opens the privacy screen with the "private" page extra and checks two effects under Robolectric.
 * The HTML handed to its WebView holds the expected policy phrase. The title bar shows the
 * settings string for the private item, not the "x" passed as the title extra.
 */
package com.ixtafen.order.poly360

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.activity.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyActivityTest {
    @Test
    fun thePrivatePageShowsThePolicyText() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PrivacyActivity::class.java)
            .putExtra("title", "x").putExtra("page", "private")
        val activity = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call, so reading its
        // data assumes the page was loaded that way.
        val html = shadowOf(activity.findViewById<WebView>(com.ixtafen.lib.sdk.R.id.webView)).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("隐私政策"))
        assertEquals(activity.getString(R.string.setting_item_private), activity.findViewById<TextView>(R.id.tvTitle).text.toString())
    }
}
