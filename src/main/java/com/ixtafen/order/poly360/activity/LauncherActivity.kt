/*
 * Splash screen that prepares local data on an IO thread while an intro animation plays, and
 * leaves only after both are done. onLoadData copies the bundled database file if needed and
 * imports two resource configs, then sets dataLoaded on the UI thread. The Lottie end listener
 * sets animationFinished. Whichever event comes second calls enterNextIfReady, which opens the
 * tutorial or the index screen. The animations start on the first window focus gain, not in
 * onInitView.
 */
package com.ixtafen.order.poly360.activity

import android.animation.Animator
import android.os.Bundle
import com.ixtafen.love.poly.cn.R
import com.airbnb.lottie.LottieAnimationView
import android.view.View
import com.ixtafen.order.poly360.base.AppActivity
import com.ixtafen.order.poly360.listener.TJAnimatorListener
import com.ixtafen.order.poly360.model.config.ResConfigInfo
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.ixtafen.order.poly360.utils.PathUtil
import com.google.gson.Gson
import com.cyvanix.framework.base.BaseApplication
import com.cyvanix.framework.database.TJDataBaseHelper
import com.cyvanix.framework.utils.ConstantUtil
import com.cyvanix.framework.utils.DateTimeUtil
import com.cyvanix.framework.utils.DeviceUtil
import com.cyvanix.framework.utils.FileUtil
import com.cyvanix.framework.utils.LogUtil
import com.cyvanix.framework.utils.RxJavaUtil
import com.cyvanix.framework.utils.Tools
import dao.ResDao
import entity.ResItemInfo2
import java.io.IOException

class LauncherActivity : AppActivity() {
    private val ivStar by lazy { findViewById<View>(R.id.ivStar) }
    private val ivMountain by lazy { findViewById<View>(R.id.ivMountain) }
    private val lottieView by lazy { findViewById<LottieAnimationView>(R.id.lottieView) }
    private val viewBg by lazy { findViewById<View>(R.id.viewBg) }

    companion object

    /**
     * All five flags are read and written on the UI thread; notYetNavigated stops enterNextIfReady
     * from navigating a second time.
     */
    private var dataLoaded = false
    private var animationFinished = false
    private var readyToEnter = true
    private var firstFocus = true
    private var notYetNavigated = true

    override fun onInitValues(savedInstanceState: Bundle?) {
        super.onInitValues(savedInstanceState)
        setMusicAllowed(false)
        setPlayBackgroundMusic(false)
    }

    override fun onInitView() {
        setContentView(R.layout.launcher_activity_layout)
        // Starts both images 150 px below their resting place, so the later animate() calls to 0
        // slide them up.
        ivStar.translationY = 150f
        ivMountain.translationY = 150f
    }

    override fun onLoadData() {
        RxJavaUtil.runOnIOToUI(object : RxJavaUtil.RxTask<Any>() {
            override fun onIOThread() {
                FileUtil.CurrentTime.begin()
                // The file is copied from assets only when absent, so later launches keep the
                // existing copy.
                val dbPath = ConstantUtil.getFilesPath() + "china.bytes"
                if (!FileUtil.exists(dbPath)) {
                    val inputStream = context.assets.open("china.bytes")
                    FileUtil.copyFile(inputStream, dbPath)
                }
                // The first config is versioned and imports only when newer; the second passes
                // false, so it is applied on every launch.
                loadResConfig("res_local.config", "res/")
                loadResConfig("res_star.config", "res_star/", false)
            }

            override fun onUIThread() {
                FileUtil.CurrentTime.stop("onLoadData")
                // If the animation already ended, this is the later of the two events and triggers
                // entry.
                dataLoaded = true
                if (animationFinished) {
                    enterNextIfReady()
                }
            }
        })
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // firstFocus makes the intro start only on the first focus gain; regaining focus later
        // does not restart it.
        if (hasFocus && firstFocus) {
            firstFocus = false
            lottieView.playAnimation()
            // Star and mountain wait 2680 ms, then slide up over 1300 ms, finishing 3980 ms after
            // focus.
            ivStar.animate()
                    .translationY(0f)
                    .setStartDelay(2680)
                    .setDuration(1300)
            val screenWidth = DeviceUtil.getScreenWidth()
            ivMountain.layoutParams.width = screenWidth
            // Keeps a 1080:288 aspect ratio, e.g. a 720 px wide screen gives 720 * 288 / 1080 =
            // 192 px height.
            ivMountain.layoutParams.height = (screenWidth * 288f / 1080f).toInt()
            ivMountain.animate()
                    .translationY(0f)
                    .setStartDelay(2680)
                    .setDuration(1300)

            // Mirrors the IO callback: whichever flag is set second calls enterNextIfReady.
            lottieView.addAnimatorListener(object : TJAnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    animationFinished = true
                    if (dataLoaded) {
                        enterNextIfReady()
                    }
                }
            })
            viewBg.animate().alpha(0f)
                    .setDuration(800L)
        }
    }




    /**
     * 加载res配置
     */
    private fun loadResConfig(
            assetPath: String, resPath: String, addOrUpdate: Boolean = true
    ) {
        // A missing asset or empty text ends the import without touching the database or the
        // stored version.
        val inputStream = Tools.getAssetsInputSteam(assetPath) ?: return
        val configString = FileUtil.Reader.readToText(inputStream)
        if (configString.isNullOrEmpty()) return
        val database = TJDataBaseHelper.create(BaseApplication.getContext()).database
        val configInfo = Gson().fromJson(configString, ResConfigInfo::class.java)
        if (configInfo != null) {
            val version = configInfo.version
            var needUpdate = !addOrUpdate
            if (addOrUpdate) {
                val appVersion = AppConfigUtil.RES_VERSION.value()
                if (appVersion == 0) {
                    AppConfigUtil.IS_NEW_USER.value(true)
                    AppConfigUtil.IS_FIRST_VERSION.value(DeviceUtil.getAppVersion())
                }
                // For versioned configs, a stored version of 3 and a config version of 4 gives an
                // import; a stored 4 skips it. A stored 0 counts as a first run and marks the user
                // as new.
                needUpdate = appVersion < version
            }
            if (needUpdate) {
                // theme info
                val themeNameMap = mutableMapOf<String, String?>()
                // Maps each theme name to its name map as JSON; if there are no themes, the map
                // stays empty and item theme fields are left alone.
                val themeList = configInfo.themeList
                if (themeList != null && themeList.isNotEmpty()) {
                    configInfo.themeList.forEach { themeInfo ->
                        themeNameMap[themeInfo.name] = Gson().toJson(themeInfo.nameMap)
                    }
                }
                // data
                val itemList = configInfo.itemList
                // Existing names are read once before the loop. Known items get only their lock
                // type and theme updated. New ones get code and name from the config name and a
                // path like "res/" + "a01" = "res/a01".
                val tagList = ResDao.getNameSet()
                try {
                    database.beginTransaction()
                    itemList.forEach {
                        if (!tagList.contains(it.name)) {
                            val item = ResItemInfo2()
                            item.code = it.name
                            item.name = item.code
                            item.resPath = resPath + it.name
                            item.lockType = it.lockType
                            item.version = it.v
                            item.showAt = it.showAt
                            item.isLocal = true
                            item.createTime = DateTimeUtil.getNowDate()
                            item.updateTime = DateTimeUtil.getNowDate()
                            if (themeNameMap.isNotEmpty()) {
                                item.theme = it.theme
                                item.themeName = themeNameMap[item.theme]
                            }
                            // A failed insert is logged and the loop goes on, so one bad item does
                            // not abort the transaction.
                            try {
                                ResDao.insert(item)
                            } catch (e: Exception) {
                                LogUtil.exception(e)
                            }
                        } else {
                            ResDao.updateLockType(it.name, it.lockType)
                            if (themeNameMap.isNotEmpty()) {
                                ResDao.updateTheme(it.name, it.theme, themeNameMap[it.theme])
                            }
                        }
                    }
                    database.setTransactionSuccessful()
                    // The version is saved only after the loop succeeds, so an exception leaves
                    // the old version and the import runs again next launch.
                    if (addOrUpdate) {
                        AppConfigUtil.RES_VERSION.value(version)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // In finally, so the transaction is ended whether or not the loop threw.
                    database.endTransaction()
                }
                try {
                    // Runs inside every import that proceeds, so the always-applied star config
                    // copies the head images on each launch. Listing errors are ignored.
                    val fileList = assets.list("user_head")
                    fileList?.let { list ->
                        if (list.isNotEmpty()) {
                            list.forEach {
                                FileUtil.copyFile(Tools.getAssetsInputSteam("user_head/$it"), PathUtil.getHeadPath().toString() + it)
                            }
                        }
                    }
                } catch (e: IOException) {
                }
            }
        }
    }

    private fun enterNextIfReady() {
        // The tutorial flag picks the next screen; the tutorial is opened with "isFirst" set to
        // true.
        if (readyToEnter && animationFinished && dataLoaded && notYetNavigated) {
            notYetNavigated = false
            if (AppConfigUtil.IS_Tutorial.value()) {
                startActivityAndFinish(TutorialActivity::class.java, arrayOf("isFirst"), true)
            } else {
                startActivityAndFinish(IndexActivity::class.java)
            }
            overridePendingTransition(R.anim.app_no_activity_transfer_anim_in,
                    R.anim.app_no_activity_transfer_anim_out)
        }
    }
}
