/*
 * Checks the name filter of the head-selection screen. A name typed into the name field is saved
 * when the screen is closed with back. A name holding a banned word is saved as the default player
 * name instead.
 */
package com.ixtafen.order.poly360

import android.widget.EditText
import com.google.gson.Gson
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.activity.SelectHeadActivity
import com.ixtafen.order.poly360.game.GameFixture
import com.ixtafen.order.poly360.utils.AppConfigUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(AppStartRunner::class)
class SelectHeadActivityTest {
    @Before
    fun setUp() {
        // The launcher copies the banned-word list out of the assets once.
        GameFixture.launch()
    }

    /**
     * The stored value is parsed as a JSON string array, and its last element is taken as the name
     * this call just saved.
     */
    private fun saveName(name: String): String {
        val controller = Robolectric.buildActivity(SelectHeadActivity::class.java).setup()
        controller.get().findViewById<EditText>(R.id.etName).setText(name)
        controller.get().onBackPressed()
        return Gson().fromJson(AppConfigUtil.PK_ONLINE_ME_NAME_JSON.value(), Array<String>::class.java).last()
    }

    @Test
    fun aBannedWordIsRefusedAndACleanNameSaved() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(app.getString(R.string.pk_online_player_def_name), saveName("Xspam7"))
        assertEquals("Alice", saveName("Alice"))
    }
}
