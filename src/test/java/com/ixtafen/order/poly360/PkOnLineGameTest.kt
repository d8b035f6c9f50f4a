/*
 * Drives the online PK screen the way a player reaches it. openPk unlocks PK through the
 * completed-level count, clicks through the home screen and its launcher page, then builds
 * PKOnLineGameActivity from the intent the home started. The tests check that the star entry is
 * taken and given back, and that matching never ends while the timer stays at its start. They also
 * check that with no active network an error dialog appears and dismissing it finishes the screen.
 */
package com.ixtafen.order.poly360

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ixtafen.order.poly360.activity.IndexActivity
import com.ixtafen.order.poly360.activity.PKOnLineGameActivity
import com.ixtafen.order.poly360.dialog.NetworkErrorDialog
import com.ixtafen.order.poly360.game.GameFixture
import com.ixtafen.order.poly360.game.GameFixture.idle
import com.ixtafen.order.poly360.utils.AppConfigUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The PK screen, opened from the home screen's PK launcher. */
@RunWith(AppStartRunner::class)
class PkOnLineGameTest {

    /** Opens PK as the player does: the home's PK button, then the online page of the launcher. */
    private fun openPk(): PKOnLineGameActivity {
        // Setting the completed-level count to pkUnlockLevel lets the PK button open the launcher.
        AppConfigUtil.GAME_COMPLETE_NUM.value(IndexActivity.pkUnlockLevel)
        val home = GameFixture.openHome()
        home.findViewById<View>(R.id.rlPkStart).performClick()
        idle(1500)
        home.findViewById<ViewPager>(R.id.viewPager).getChildAt(0).performClick()
        idle(1000)
        // Building from the intent the home actually started means its extras reach the PK screen.
        return Robolectric.buildActivity(PKOnLineGameActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    @Test
    fun theRoundStaysOnMatchingAndLeavingGivesTheEntryBack() {
        AppConfigUtil.GAME_STAR_USER.value(25)
        val pk = openPk()
        // Entering takes the 20-star entry.
        assertEquals(45, AppConfigUtil.GAME_STAR_USER.value<Int>())
        // Ten seconds of main-looper time, long enough for matching to end if it could.
        idle(10_000)
        // The robot players are hidden content (userInfoConfig.json): with none built, matching
        // never ends and the countdown never starts.
        assertNotNull(pk.findViewById<View>(R.id.matchingLayout))
        assertEquals("01'30''", pk.findViewById<TextView>(R.id.tvGameTime).text.toString())

        // Closing the matching view returns the stars to 25 and finishes the screen with
        // RESULT_OK.
        pk.findViewById<View>(R.id.ivMatchingClose).performClick()
        assertEquals(25, AppConfigUtil.GAME_STAR_USER.value<Int>())
        assertTrue(pk.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pk).resultCode)
    }

    @Test
    fun noNetworkShowsTheErrorDialogAndItsDismissExits() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network means the PK screen finds no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val pk = openPk()
        val end = System.currentTimeMillis() + 5000
        // The dialog may come from background work, so each pass sleeps 20 ms and idles the looper
        // 20 ms, for up to 5 s.
        while (ShadowDialog.getLatestDialog() !is NetworkErrorDialog) {
            check(System.currentTimeMillis() < end) { "no network error dialog" }
            Thread.sleep(20)
            idle(20)
        }
        assertTrue(pk.networkErrorShown && ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        // Running the posted work lets the dismiss reach the screen and finish it.
        idle()
        assertTrue(pk.isFinishing)
    }
}
