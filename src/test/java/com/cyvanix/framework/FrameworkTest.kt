/*
 * Robolectric tests of the framework's database helper and its tip dialog. The database tests log
 * which schema callback runs: a fresh file is created once and opened at version 4, and a
 * version-1 file is upgraded rather than created again. The dialog tests wire a listener that logs
 * clicks and returns a chosen value, then check whether a button closes the dialog.
 */
package com.cyvanix.framework

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import com.cyvanix.framework.base.BaseApplication
import com.cyvanix.framework.database.TJDataBaseHelper
import com.cyvanix.framework.imp.DataBaseImp
import com.cyvanix.framework.listener.OnTJDialogListener
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.dialog.StarTipDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FrameworkTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A shared log of schema callbacks and listener calls; JUnit makes a new instance for each
     * test, so each test starts with it empty.
     */
    private val calls = ArrayList<String>()

    private val schema = object : DataBaseImp {
        override fun onCreate(db: SQLiteDatabase) {
            calls += "create"
            db.execSQL("create table tb_image(code varchar(36) primary key, playNum integer default 0)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            calls += "upgrade $oldVersion->$newVersion"
        }
    }

    @After
    fun closeDb() = TJDataBaseHelper.destroy()

    @Test
    fun databaseIsMadeOnceThenOpenedAtTheSchemaVersion() {
        BaseApplication.init(context)
        TJDataBaseHelper.setDataBaseImp(schema)
        val db = TJDataBaseHelper.create(context).database
        assertEquals(4, db.version)
        TJDataBaseHelper.destroy()
        TJDataBaseHelper.create(context).database
        // Reopening after destroy must find the existing file, so the log still holds one create
        // and no upgrade.
        assertEquals(listOf("create"), calls)
    }

    @Test
    fun anOlderDatabaseIsUpgradedNotRemade() {
        // Builds a version-1 database at the helper's file path before the helper first opens it;
        // mkdirs is needed because the databases folder may not exist yet in a fresh sandbox.
        val old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(TJDataBaseHelper.DATABASE_NAME).apply { parentFile?.mkdirs() }, null)
        old.execSQL("create table tb_image(code varchar(36) primary key)")
        old.version = 1
        old.close()
        TJDataBaseHelper.setDataBaseImp(schema)
        assertEquals(4, TJDataBaseHelper.create(context).database.version)
        // onUpgrade gets the stored and target versions, and onCreate does not run for the
        // existing file.
        assertEquals(listOf("upgrade 1->4"), calls)
    }

    private fun dialog(listenerResult: Int): StarTipDialog {
        BaseApplication.init(context)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = StarTipDialog(activity)
        dialog.setOnTJDialogListener(object : OnTJDialogListener {
            override fun onTJClick(view: View): Int {
                calls += "click"
                return listenerResult
            }

            override fun onBtContinueClick(view: View) {
                calls += "continue"
            }
        })
        dialog.setTitleAndContentText(R.string.app_name, "content").build().show()
        // Idling the main looper lets show() finish, so the dialog's buttons can be found.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun continueReachesTheListenerAndClosesTheDialog() {
        val dialog = dialog(0)
        dialog.findViewById<View>(R.id.fw_dialog_win_bt_continue).performClick()
        // The listener's onTJClick runs before onBtContinueClick, and a result of 0 lets the
        // dialog close.
        assertEquals(listOf("click", "continue"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aNonZeroListenerResultKeepsTheDialogOpen() {
        val dialog = dialog(1)
        dialog.findViewById<View>(R.id.fw_dialog_win_bt_close).performClick()
        assertTrue(dialog.isShowing)
        // With no listener and close-on-click turned off, the close button still leaves the dialog
        // showing.
        dialog.setOnTJDialogListener(null)
        dialog.setBtClickClose(false)
        dialog.findViewById<View>(R.id.fw_dialog_win_bt_close).performClick()
        assertTrue(dialog.isShowing)
    }
}
