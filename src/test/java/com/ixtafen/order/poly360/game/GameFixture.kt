package com.ixtafen.order.poly360.game

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.cyvanix.framework.base.BaseApplication
import com.cyvanix.framework.database.TJDataBaseHelper
import com.cyvanix.framework.imp.DataBaseImp
import com.cyvanix.framework.utils.SharedPreferencesHelper
import dao.ResDao
import entity.ResItemInfo2
import sdk.EyewindSdk2
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.paperdb.Paper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What the game's application sets up before a screen opens: the level table, Paper and the
 * cached Flutter engine "engine" with Dart running (the test plays the Dart side through it).
 */
object GameFixture {
    const val CHANNEL = "com.ixtafen/poly360"

    private val imageTable = object : DataBaseImp {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("create table tb_image( code varchar(36) Primary key,name varchar(36) ,path varchar(255),imagePath varchar(255),state integer default 0,lockType integer,version integer default 0,isLocal integer default 0,isLike integer default 0,isTip integer default 0,isFinish integer default 0,playTime integer default 0,showAt long ,theme varchar ,nameMap varchar ,playNum integer default 0 ,completeNum integer default 0,createTime varchar(19),changeTime varchar(19));")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    fun start(): DartExecutor {
        val app = RuntimeEnvironment.getApplication()
        BaseApplication.init(app)
        EyewindSdk2.init(app)
        Paper.init(app)
        TJDataBaseHelper.setDataBaseImp(imageTable)
        val engine = FlutterEngine(app)
        engine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
        FlutterEngineCache.getInstance().put("engine", engine)
        return engine.dartExecutor
    }

    /** Closes the database and forgets the settings the test stored (the app's cache of them too). */
    fun stop() {
        TJDataBaseHelper.destroy()
        SharedPreferencesHelper.shared.edit().clear().commit()
        (SharedPreferencesHelper::class.java.getDeclaredField("cacheMap").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
    }

    fun level(code: String, lockType: Int = 0, theme: String? = null, finished: Boolean = false) {
        ResDao.insert(ResItemInfo2().apply {
            this.code = code; name = code; resPath = "res/$code"; this.lockType = lockType; isLocal = true
            this.theme = theme; themeName = theme?.let { "{\"en\":\"$it\"}" }; isFinish = finished
        })
    }

    /** A tap past the app's 500 ms click throttle (Tools.cantOnclik, on the wall clock). */
    fun tap(view: android.view.View) {
        Thread.sleep(510)
        view.performClick()
    }

    /** Runs the main looper for the given time, so posted work and animations run. */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Waits for work on the game's worker threads, running the main looper meanwhile. */
    fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            idle(20)
        }
    }
}
