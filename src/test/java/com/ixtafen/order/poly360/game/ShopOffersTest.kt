/*
 * Opens the shop with ad removal already owned and checks which offer panels show or hide. Then it
 * taps every buy control and checks that the VIP flag was not set by the taps alone.
 */
package com.ixtafen.order.poly360.game

import android.view.View
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.AppStartRunner
import com.ixtafen.order.poly360.activity.ShopActivity
import com.ixtafen.order.poly360.utils.AppConfigUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AppStartRunner::class)
class ShopOffersTest {
    @Test
    fun theOffersShowAndWhatIsOwnedIsHiddenWithNoWayToBuy() {
        // Only the test's own call marks ad removal as owned.
        AppConfigUtil.IS_REMOVE_AD.value(true)
        val shop = Robolectric.buildActivity(ShopActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, shop.findViewById<View>(R.id.conLayoutAll).visibility)
        assertEquals(View.VISIBLE, shop.findViewById<View>(R.id.llLockImage).visibility)
        // With IS_REMOVE_AD set, the ad-removal row is gone.
        assertEquals(View.GONE, shop.findViewById<View>(R.id.llAD).visibility)
        assertEquals(View.GONE, shop.findViewById<View>(R.id.llVipOn).visibility)

        // Each buy control is clicked in turn, and none of these clicks may turn VIP on.
        listOf(R.id.tvBuyAd, R.id.tvBuyTip, R.id.tvBuyPic, R.id.llBuyAll).forEach { shop.findViewById<View>(it).performClick() }
        assertFalse(AppConfigUtil.IS_VIP.value())
    }
}
