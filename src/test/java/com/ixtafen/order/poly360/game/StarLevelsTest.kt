/*
 * Star levels are bought with stars. The balance is stars earned minus stars spent, two config
 * values that openStars sets before the star screen opens. The header's draw button opens a card
 * dialog when the balance covers the 30-star price and a tip dialog when it does not. Picking a
 * card spends the price, marks the level it picks as bought and starts GameActivity for it. The
 * star list screen groups owned star levels by theme and replays one on tap.
 */
package com.ixtafen.order.poly360.game

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.AppStartRunner
import com.ixtafen.order.poly360.activity.GameActivity
import com.ixtafen.order.poly360.activity.StarActivity
import com.ixtafen.order.poly360.activity.StarListActivity
import com.ixtafen.order.poly360.dialog.MagicCardDialog
import com.ixtafen.order.poly360.dialog.StarTipDialog
import com.ixtafen.order.poly360.game.GameFixture.idle
import com.ixtafen.order.poly360.model.list.ImageInfo
import com.ixtafen.order.poly360.model.list.ThemeInfo
import com.ixtafen.order.poly360.utils.AppConfigUtil
import dao.ResDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Star levels (lock type 4) as the launcher imports them: s001/s002 "Star Basic", s003/s004 "Star Nature". */
@RunWith(AppStartRunner::class)
class StarLevelsTest {

    @Before
    fun setUp() {
        GameFixture.launch()
    }

    /**
     * Earned and spent are set before the activity is created, so its header reads them; 100 ms of
     * looper time lets setup work run.
     */
    private fun openStars(earned: Int, spent: Int): StarActivity {
        AppConfigUtil.GAME_STAR_PLAY.value(earned)
        AppConfigUtil.GAME_STAR_USER.value(spent)
        return Robolectric.buildActivity(StarActivity::class.java).setup().get().also { idle(100) }
    }

    private fun StarActivity.tapDraw() {
        // The draw button lives in the header row at adapter position 0 of the star list.
        val header = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!
        // GameFixture.tap sleeps past the app's click throttle before clicking, so a tap soon
        // after an earlier one is not dropped.
        GameFixture.tap(header.itemView.findViewById(R.id.tvBuy))
    }

    /** Lays a list out on a tall screen so that all its rows have holders. */
    private fun layOut(list: RecyclerView) = list.apply {
        // Exact 1080 by 5000 specs give every row space, so holders exist for all adapter
        // positions.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 5000)
    }

    @Test
    fun thirtyStarsBuyACardThatUnlocksAndPlaysAStarLevel() {
        // One owned already: three cards for the three left.
        ResDao.markBought("s004.svg")
        // 45 earned minus 10 spent leaves 35, enough for one 30-star draw; after the draw the
        // spent total is 10 + 30 = 40.
        val stars = openStars(45, 10)
        // The header's price line.
        val header = stars.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("30 stars", header.findViewById<TextView>(R.id.tvStarNum).text.toString())
        stars.tapDraw()
        val dialog = ShadowDialog.getLatestDialog() as MagicCardDialog
        // 1.5 s of looper time lets the card flip animation reach its end pose.
        idle(1500)
        val card = dialog.findViewById<View>(R.id.magicCard2View)
        // MagicCardView's flip ran to its end pose.
        assertEquals(listOf(1f, 0f, 1f), listOf(card.alpha, card.rotationY, card.scaleX))
        // The fourth card slot stays hidden, matching the three star levels not yet owned.
        assertEquals(View.INVISIBLE, dialog.findViewById<View>(R.id.magicCard4View).visibility)
        GameFixture.tap(card)
        idle(2000)

        // The move to the centre ran to its end (faded out) and its end callback chose the level.
        assertEquals(0f, card.alpha)
        assertEquals(40, AppConfigUtil.GAME_STAR_USER.value())
        val started = shadowOf(stars).nextStartedActivityForResult.intent
        assertEquals(GameActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("isStarLock", false))
        val code = started.getStringExtra("code")!!
        assertEquals(1, ResDao.findByCode(code).buyState)
        // s004 and the level just drawn make two bought star levels.
        assertEquals(2, ResDao.getList(4).count { it.buyState == 1 })
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun withTooFewStarsTheTipShowsAndNothingIsSpent() {
        // 45 earned minus 20 spent leaves 25, below the 30-star price.
        val stars = openStars(45, 20)
        stars.tapDraw()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is StarTipDialog && dialog.isShowing)
        assertEquals(20, AppConfigUtil.GAME_STAR_USER.value())
        assertTrue(ResDao.getList(4).none { it.buyState == 1 })
    }

    @Test
    fun theStarListGroupsOwnedLevelsByThemeAndATapReplaysOne() {
        // Two levels finished and one bought leaves s003 unowned, so the list holds three owned
        // levels.
        ResDao.updateFinished("s001.svg", true)
        ResDao.markBought("s002.svg")
        ResDao.updateFinished("s004.svg", true)
        val list = Robolectric.buildActivity(StarListActivity::class.java).setup().get()
        idle(100)
        val rows = (list.findViewById<RecyclerView>(R.id.recyclerView).adapter as com.cyvanix.framework.base.BaseRecyclerAdapter<*, *>)
            .list.map { it as ImageInfo }
        // A header row whose info is the owned count comes first. Each theme then has a row
        // carrying its ThemeInfo and a row carrying its list of levels; Star Nature holds only
        // s004.
        assertEquals(listOf(3, 4, 5, 4, 5), rows.map { it.type })
        assertEquals(3, rows[0].info)
        assertEquals(listOf("Star Basic", "Star Nature"), listOf(rows[1], rows[3]).map { (it.info as ThemeInfo).title })
        assertEquals(listOf("s001.svg", "s002.svg"), (rows[2].info as List<*>).map { (it as ImageInfo).code })

        // Row 4 holds the Star Nature levels in a nested list, which needs its own layout before
        // its first holder exists.
        val themeList = layOut(list.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(4)!!
            .itemView.findViewById<RecyclerView>(R.id.recyclerView)
        layOut(themeList)
        themeList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(list).nextStartedActivityForResult.intent
        assertEquals(GameActivity::class.java.name, started.component!!.className)
        assertEquals("s004.svg", started.getStringExtra("code"))
        // s004 is finished, so it is opened with isFinish set.
        assertTrue(started.getBooleanExtra("isFinish", false))
    }
}
