/*
 * Exercises the game's stores on a plain Robolectric runner: ResDao for imported levels,
 * LevelStore for a level's play record, AppConfigUtil settings kept in the "app" preferences, and
 * the sale date kept in Paper. ImageInfo.toImageInfo reads levels back as the game's list items by
 * joining ResDao rows with LevelStore records.
 */
package com.ixtafen.order.poly360

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import com.cyvanix.framework.database.TJDataBaseHelper
import com.ixtafen.order.poly360.dialog.SaleDialog
import com.ixtafen.order.poly360.model.list.ImageInfo
import com.ixtafen.order.poly360.utils.AppConfigUtil
import dao.ResDao
import entity.ResItemInfo2
import io.paperdb.Paper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import storage.LevelStore

@RunWith(RobolectricTestRunner::class)
class GameDataTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Releases the database helper after each test.
     */
    @After
    fun closeDb() = TJDataBaseHelper.destroy()

    /**
     * Builds a local level; lockType 4 marks the star levels that getList(4) returns.
     */
    private fun level(name: String, lockType: Int) = ResItemInfo2().apply {
        code = name; this.name = name; resPath = "res/$name"; this.lockType = lockType; isLocal = true
    }

    @Test
    fun importedLevelsReadBackAsTheGameShowsThem() {
        listOf(level("a.svg", 0), level("s1.svg", 4), level("s2.svg", 4)).forEach { ResDao.insert(it) }
        assertEquals(setOf("a.svg", "s1.svg", "s2.svg"), ResDao.getNameSet())
        ResDao.markBought("s2.svg")
        // The index passed in is the list position; star levels come back in insertion order, s1
        // before s2.
        val stars = ResDao.getList(4).mapIndexed { i, res -> ImageInfo().toImageInfo(res, 0, i) }
        assertEquals(listOf("s1.svg", "s2.svg"), stars.map { it.code })
        // Only s2 was marked bought, so isBuy reads false, then true.
        assertEquals(listOf(false, true), stars.map { it.isBuy })
        assertEquals("res/s1.svg", stars[0].resPath)
        assertNull(ResDao.findByCode("missing.svg"))
    }

    @Test
    fun aFinishedLevelKeepsItsRecord() {
        ResDao.insert(level("a.svg", 0))
        LevelStore.setPlayNum("a.svg", 2)
        LevelStore.setBestTime("a.svg", 40)
        LevelStore.setComplete("a.svg", true)
        LevelStore.setImagePath("a.svg", "/files/a.png")
        val info = LevelStore.getLevel("a.svg")
        assertEquals(40, info.bestTime)
        assertEquals(1, info.status)
        // toImageInfo joins the ResDao row with the LevelStore record set above, giving the finish
        // flag, image path, play count and stars.
        val image = ImageInfo().toImageInfo(ResDao.findByCode("a.svg")!!, 0, 20)
        assertTrue(image.isFinish)
        assertEquals("/files/a.png", image.imagePath)
        assertEquals(2, image.playNum)
        // The expected star count is whatever getStarNum gives for the same arguments 0, 40 and
        // 20.
        assertEquals(ImageInfo.getStarNum(0, 40, 20), image.starNum)
        // A code with no record makes getLevel throw rather than return null.
        assertTrue(runCatching { LevelStore.getLevel("missing.svg") }.isFailure)
    }

    @Test
    fun settingsStartAtTheirDefaultsAndAreStored() {
        assertTrue(AppConfigUtil.IS_Tutorial.value())
        assertEquals(0, AppConfigUtil.Tools_Tip_Num.value<Int>())
        assertFalse(AppConfigUtil.isRemoveAd())
        assertEquals("[]", AppConfigUtil.PK_ONLINE_ME_NAME_JSON.value)
        AppConfigUtil.Tools_Tip_Num.value(AppConfigUtil.Tools_Tip_Num.value<Int>() + 3)
        AppConfigUtil.IS_Tutorial.value = false
        val prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE)
        // One 3 s deadline covers both loops, since the settings reach the preferences only after
        // the calls return, so the test polls.
        val deadline = System.currentTimeMillis() + 3000
        while (prefs.getInt("Tools_Tip_Num", 0) != 3 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        while (prefs.getBoolean("IS_Tutorial", true) && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(3, prefs.getInt("Tools_Tip_Num", 0))
        assertFalse(prefs.getBoolean("IS_Tutorial", true))
    }

    @Test
    fun theSaleIsOfferedTheDayAfterFirstCheckAndNeverToVip() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = SaleDialog(activity)
        assertFalse(dialog.shouldShowSale())
        // With no stored date the sale was off; a sale date long past turns it on.
        Paper.book("sale").write("dateTime", "2000-01-01 10:00:00")
        assertTrue(dialog.shouldShowSale())
        // VIP turns the sale off again even with the past date stored.
        AppConfigUtil.IS_VIP.value(true)
        assertFalse(dialog.shouldShowSale())
    }
}
