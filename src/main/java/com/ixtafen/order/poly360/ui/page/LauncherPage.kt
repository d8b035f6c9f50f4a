/*
 * A launch screen that plays an intro animation while a background task copies a bundled data file
 * and imports resource lists from two asset configs into the database. Two flags decide when it
 * ends. isAnStop is set when the Lottie animation ends, and isMsgLoaded is set when the background
 * task returns to the UI thread. Whichever of these comes second calls goToNext, which then calls
 * notifyFinish, so the host removes the page only after both. Neither flag is set until onCreate
 * has run.
 */
package com.ixtafen.order.poly360.ui.page

import android.animation.Animator
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.airbnb.lottie.LottieAnimationView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.R.id
import com.ixtafen.order.poly360.listener.TJAnimatorListener
import com.ixtafen.order.poly360.model.config.ResConfigInfo
import com.ixtafen.order.poly360.ui.HomeStarBgView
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

class LauncherPage(context: Context) : PageLayout(context) {

    private var isMsgLoaded = false
    private var isAnStop = false
    /**
     * This starts true and nothing here changes it, so goToNext in effect waits only on the other
     * three flags.
     */
    private var isResume = true
    private var isShowPage = false

    init {
        inflate(context,R.layout.launcher_activity_layout,this)
        isShowPage = true
    }

    /**
     * Parses a JSON asset into ResConfigInfo and merges its itemList into the resource table. With
     * isForce, it imports only when the config version is above the stored RES_VERSION, then saves
     * the new version: stored 3 with config 5 imports, while stored 5 with config 5 skips. Without
     * isForce, it always imports and saves no version. A missing or empty asset, or a null parse
     * result, does nothing.
     */
    private fun importResConfig(fileName:String ,urlPrefix:String,isForce:Boolean = true){
        val inputStream = Tools.getAssetsInputSteam(fileName)
        if (inputStream != null) {
            val dataText = FileUtil.Reader.readToText(inputStream)
            if (dataText != null && dataText.isNotEmpty()) {
                val sqLiteDatabase = TJDataBaseHelper.create(BaseApplication.getContext()).database
                val resInit = Gson().fromJson(dataText, ResConfigInfo::class.java)
                if (resInit != null) {
                    val nowVersion = resInit.version
                    val isMustImport: Boolean
                    if(isForce){
                        val oldVersion = AppConfigUtil.RES_VERSION.value()
                        // A stored version of 0 counts as a first launch, so the user is flagged
                        // as new and the current app version is recorded.
                        if(oldVersion == 0){
                            AppConfigUtil.IS_NEW_USER.value(true)
                            AppConfigUtil.IS_FIRST_VERSION.value(DeviceUtil.getAppVersion())
                        }
                        isMustImport = oldVersion < nowVersion
                    }else{
                        isMustImport = true
                    }
                    if (isMustImport) {
                        // Maps each theme name to the JSON text of its nameMap. Items get theme
                        // fields only when this map is not empty.
                        val themeNameMap = LinkedHashMap<String, String>()
                        if (resInit.themeList != null && resInit.themeList.isNotEmpty()) {
                            resInit.themeList.forEach {
                                themeNameMap[it.name] = Gson().toJson(it.nameMap)
                            }
                        }
                        // The stored names are read once, before the loop. So two entries with the
                        // same name in one config are both treated as new. A failing insert is
                        // only logged, and the loop goes on.
                        val resSet = ResDao.getNameSet()

                        try {
                            sqLiteDatabase.beginTransaction()
                            resInit.itemList.forEach {
                                    if(!resSet.contains(it.name)){
                                        val resItem = ResItemInfo2()
                                        resItem.code = it.name
                                        resItem.name = it.name
                                        resItem.resPath = urlPrefix + it.name
                                        resItem.lockType = it.lockType
                                        resItem.version = it.v
                                        resItem.showAt = it.showAt
                                        resItem.isLocal = true
                                        resItem.createTime = DateTimeUtil.getNowDate()
                                        resItem.updateTime = DateTimeUtil.getNowDate()
                                        if (themeNameMap.isNotEmpty()) {
                                            resItem.theme = it.theme
                                            resItem.themeName = themeNameMap[resItem.theme]
                                        }
                                        try {
                                            ResDao.insert(resItem)
                                        } catch (e: Exception) {
                                            LogUtil.exception(e)
                                        }
                                    }else{
                                        // Existing rows keep their path and version. Only the lock
                                        // type, and the theme fields when themes are given, are
                                        // refreshed.
                                        ResDao.updateLockType(it.name,it.lockType)
                                        if(themeNameMap.isNotEmpty()){
                                            ResDao.updateTheme(it.name,it.theme,themeNameMap[it.theme])
                                        }
                                    }
                            }
                            // If an exception escapes the loop, these steps are skipped. The
                            // finally block then rolls the transaction back and RES_VERSION stays
                            // old, so the next launch imports again.
                            sqLiteDatabase.setTransactionSuccessful()
                            if(isForce) {
                                AppConfigUtil.RES_VERSION.value(nowVersion)
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()

                        } finally {
                            sqLiteDatabase.endTransaction()
                        }
                        try{
                            // The bundled user_head images are copied into the head path each time
                            // an import runs. An IOException stops the copying without any report.
                            val headList = activity.assets.list("user_head")
                            if(headList != null && headList.isNotEmpty()){
                                for (head in headList) {
                                    FileUtil.copyFile(Tools.getAssetsInputSteam("user_head/$head"),"${PathUtil.getHeadPath()}$head")
                                }
                            }

                        }catch (e: IOException){

                        }
                    }
                }
            }
        }

    }

    private fun goToNext() {
        // All four flags must hold. isShowPage is cleared before notifyFinish, so a later call
        // cannot report finish a second time.
        if (isResume && isShowPage && isMsgLoaded && isAnStop) {
            isShowPage = false
            notifyFinish()
        }
    }


    private fun initAn() {
        // The star and mountain views start 150 px low. After 2680 ms they slide up into place
        // over 1300 ms, while the Lottie animation plays.
        findViewById<HomeStarBgView>(R.id.ivStar).translationY = 150F
        findViewById<AppCompatImageView>(R.id.ivMountain).translationY = 150F
        findViewById<LottieAnimationView>(R.id.lottieView).playAnimation()
        findViewById<HomeStarBgView>(R.id.ivStar).animate().translationY(0F)
            .setStartDelay(2680).setDuration(1300)
        val screenWidth = DeviceUtil.getScreenWidth()
        // The mountain height keeps a 288:1080 ratio to the screen width: 1080 px wide gives 288
        // px, and 720 px gives 192 px.
        findViewById<AppCompatImageView>(R.id.ivMountain).layoutParams.width = screenWidth
        findViewById<AppCompatImageView>(R.id.ivMountain).layoutParams.height =
            (screenWidth * 288f / 1080f).toInt()
        findViewById<AppCompatImageView>(R.id.ivMountain).animate().translationY(0F)
            .setStartDelay(2680).setDuration(1300)

        findViewById<LottieAnimationView>(R.id.lottieView).addAnimatorListener(object : TJAnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // This runs on the UI thread, as onUIThread does, so the later of the two events
                // is the one that calls goToNext.
                isAnStop = true
                if (isMsgLoaded) {
                    goToNext()
                }
            }
        })

        findViewById<View>(R.id.viewBg).animate()
            .alpha(0f)
            .setDuration(800)
    }

    private fun onLoadData() {
        RxJavaUtil.runOnIOToUI(object : RxJavaUtil.RxTask<Any?>() {

            override fun onIOThread() {
                FileUtil.CurrentTime.begin()
                // The data file is copied from assets only when it is absent, so later launches
                // skip the copy.
                val chinaFilePath = ConstantUtil.getFilesPath() + "china.bytes"
                if (!FileUtil.exists(chinaFilePath)) {
                    FileUtil.copyFile(context.assets.open("china.bytes"), chinaFilePath)
                }
                // The local config is gated by version and its version is stored. The star config
                // is merged on every launch.
                importResConfig("res_local.config","res/",true)
                importResConfig("res_star.config","res_star/",false)
            }

            override fun onUIThread() {
                FileUtil.CurrentTime.stop("onLoadData")
                isMsgLoaded = true
                if (isAnStop) {
                    goToNext()
                }
            }
        })
    }




    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The animation and the load start together, and goToNext is the only place they meet.
        initAn()
        onLoadData()
    }

    companion object

}
