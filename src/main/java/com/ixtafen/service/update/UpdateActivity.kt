/*
 * Full-screen activity that shows the update prompt described by the ConfigInfo in its intent. The
 * update button either opens the URL in a browser or downloads the APK through
 * IxtafenApkInstaller, and its label then follows the download progress. The companion's shown
 * flag is set in onCreate and cleared in finish, so IxtafenUpdate can avoid a second launch.
 * Cancelling with the radio checked writes -1 for the config id, which IxtafenUpdate treats as a
 * permanent decline. For forced popups, every dismiss control and the back key are disabled.
 */
package com.ixtafen.service.update

import util.ClassLoaderHelper
import util.Prefs
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.ixtafen.lib.core.manager.SdkPresenceChecker
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.service.core.IxtafenServiceConfig
import com.ixtafen.service.core.YfDataAgent
import com.ixtafen.service.installer.IxtafenApkInstaller
import com.ixtafen.service.update.info.ConfigInfo
import java.util.Locale
import sdk.EyewindSdk2

internal class UpdateActivity : AppCompatActivity() {

    /**
     * Mirrors the radio's last state, so that a second click can uncheck it, which a RadioButton
     * does not do by itself.
     */
    private var radioChecked = false
    private lateinit var configInfo: ConfigInfo
    /**
     * Makes sure the "upgrade" event is reported only once per activity instance, however often
     * the button is tapped.
     */
    private var firstClick = true

    companion object {
        /**
         * A companion field, so it is shared by all instances rather than held per activity.
         */
        private var shown = false
        fun isShown(): Boolean = shown
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast fails if the Activity is started without the "config" extra, so it must only be
        // launched through IxtafenUpdate.
        configInfo = intent.getSerializableExtra("config") as ConfigInfo
        setContentView(R.layout.esu_update_layout)
        shown = true
        setupFullscreen()
        bindViews()
    }

    private fun bindViews() {
        val esuRadioButton: RadioButton = findViewById(R.id.esuRadioButton)
        val esuBtCancel: TextView = findViewById(R.id.esuBtCancel)
        val esuBtUpdate: TextView = findViewById(R.id.esuBtUpdate)
        val esuTvTitle: TextView = findViewById(R.id.esuTvTitle)
        val esuTvContent: TextView = findViewById(R.id.esuTvContent)
        val esuIvClose: ImageView = findViewById(R.id.esuIvClose)

        // The touch listeners return false, so these click listeners still fire.
        setTouchFeedback(esuBtCancel)
        setTouchFeedback(esuBtUpdate)
        setTouchFeedback(esuIvClose)

        esuBtCancel.setOnClickListener {
            onCancelClick(esuRadioButton, this@UpdateActivity, it)
        }

        // The close icon reuses the cancel logic, so the decline marker and the report behave the
        // same.
        esuIvClose.setOnClickListener {
            onCloseIconClick(esuBtCancel, it)
        }

        esuBtUpdate.setOnClickListener {
            onUpdateClick(this@UpdateActivity, esuBtUpdate, it)
        }

        esuRadioButton.setOnClickListener {
            onRadioClick(this@UpdateActivity, esuRadioButton, it)
        }

        esuRadioButton.text = configInfo.removeButton

        // Forced popups hide every dismiss control; with the empty onBackPressed, only the update
        // button is left.
        if (!configInfo.hidable) {
            esuRadioButton.visibility = View.GONE
            esuBtCancel.visibility = View.GONE
            esuIvClose.visibility = View.GONE
        }

        IxtafenLog.logLibInfo("IxtafenUpdateDialog", "显示弹窗后，下次进入游戏不走缓存")
        // As the log line says, the next game start reads the service config without its cache.
        IxtafenServiceConfig.skipOnceCache()

        esuBtCancel.text = configInfo.closeButton
        esuBtUpdate.text = configInfo.redirectButton
        esuTvTitle.text = configInfo.title
        // The content is rendered as compact HTML with a trailing break, and the movement method
        // lets long text scroll.
        esuTvContent.text = HtmlCompat.fromHtml(
            configInfo.content + "<br/>", HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        esuTvContent.movementMethod = ScrollingMovementMethod()
        // When the APK is already downloaded, the button offers installation straight away.
        if (canInstallApk()) {
            if (IxtafenApkInstaller.existsApk(this, configInfo.url)) {
                esuBtUpdate.text = getString(R.string.esu_install)
            }
        }
    }

    private fun onCancelClick(esuRadioButton: RadioButton, activity: UpdateActivity, it: View) {
        if (esuRadioButton.isChecked) {
            IxtafenUpdate.getShared().putInt("esu_days_last_" + activity.configInfo.id, -1)
        }
        // Passing isChecked makes the report carry the "dismiss" flag when the user opted out.
        activity.reportPopup("unupgrade", esuRadioButton.isChecked())
        activity.finish()
    }

    private fun onCloseIconClick(esuBtCancel: TextView, it: View) {
        esuBtCancel.callOnClick()
    }

    private fun onUpdateClick(activity: UpdateActivity, esuBtUpdate: TextView, it: View) {
        if (activity.firstClick) {
            activity.firstClick = false
            activity.reportPopup("upgrade", false)
        }
        val canInstallApk = activity.canInstallApk()
        // Without in-app install the URL goes to a browser; forced popups stay open, so the prompt
        // remains.
        if (!canInstallApk) {
            activity.openUrl(activity.configInfo.url)
            if (activity.configInfo.hidable) {
                activity.finish()
            }
            return
        }
        // Every label change is posted with runOnUiThread, so the callback can run off the main
        // thread.
        IxtafenApkInstaller.downloadApk(
            EyewindSdk2.getContext(),
            activity.configInfo.url
        ) { status, progress ->
            when (status) {
                // A failed download restores the redirect label, so the user can tap again.
                DownloadManager.STATUS_FAILED -> {
                    runOnUiThread {
                        showRedirectText(esuBtUpdate, activity)
                    }
                }

                DownloadManager.STATUS_SUCCESSFUL -> {
                    runOnUiThread {
                        showInstallText(esuBtUpdate, activity)
                    }
                }

                else -> {
                    runOnUiThread {
                        showProgressText(progress, esuBtUpdate, activity)
                    }
                }
            }
        }
    }

    private fun showInstallText(esuBtUpdate: TextView, activity: UpdateActivity) {
        esuBtUpdate.text = activity.getString(R.string.esu_install)
    }

    private fun showRedirectText(esuBtUpdate: TextView, activity: UpdateActivity) {
        esuBtUpdate.text = activity.configInfo.redirectButton
    }

    private fun showProgressText(progress: Float, esuBtUpdate: TextView, activity: UpdateActivity) {
        // progress is a fraction; for example 0.426 becomes 42 in the downloading text, and 1 or
        // more switches to the install label.
        if (progress >= 1) {
            esuBtUpdate.text = activity.getString(R.string.esu_install)
            return
        }
        esuBtUpdate.text =
            activity.getString(R.string.esu_downloading, (progress * 100).toInt())
    }

    private fun onRadioClick(activity: UpdateActivity, esuRadioButton: RadioButton, it: View) {
        // First click: the widget checks itself, radioChecked is false, so the state is kept and
        // becomes true. Second click: it stays checked, radioChecked is true, so it is inverted to
        // unchecked.
        if (activity.radioChecked) {
            esuRadioButton.isChecked = !esuRadioButton.isChecked
        }
        activity.radioChecked = esuRadioButton.isChecked
    }

    private fun canInstallApk(): Boolean {
        val url = configInfo.url
        // This needs three things: the URL contains "apk" anywhere, the default language is
        // Chinese, and the installer class can be loaded.
        return if (url.contains("apk") &&
            Locale.getDefault().language.equals(Locale.CHINA.language, ignoreCase = true)
        ) {
            ClassLoaderHelper.hasClass("com.ixtafen.service.installer.IxtafenApkInstaller")
        } else {
            false
        }
    }

    private fun reportPopup(popupId: String, willMarkNext: Boolean) {
        // Reports are sent only when SdkPresenceChecker finds Fineboost. target_id separates
        // hidable ("liberty") from forced ("compulsion") popups.
        if (SdkPresenceChecker.hasFineboost()) {
            val otherParams = mutableMapOf<String, Any>()
            otherParams["target_key"] = "UpgradeTips"
            val hidable = configInfo.hidable
            otherParams["target_id"] = if (hidable) "liberty" else "compulsion"
            otherParams["popup_id"] = popupId
            if (willMarkNext) {
                otherParams["flags"] = "dismiss"
            }
            YfDataAgent.track("popup_window", otherParams)
        }
    }

    /**
     * Dims the view to 0.7 while pressed or dragged and restores it on up or cancel. It returns
     * false so the event still reaches the click handling.
     */
    private fun onTouchAlpha(view: View, motionEvent: MotionEvent?): Boolean {
        if (motionEvent?.action == MotionEvent.ACTION_DOWN || motionEvent?.action == MotionEvent.ACTION_MOVE) {
            view.alpha = 0.7f
        } else if (motionEvent != null && motionEvent.action == MotionEvent.ACTION_UP || motionEvent?.action == MotionEvent.ACTION_CANCEL) {
            view.alpha = 1f
        }
        return false
    }

    private fun setupFullscreen() {
        // From Android P on, the window also draws into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

            window.attributes = lp
        }
        window.decorView.systemUiVisibility = (SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or SYSTEM_UI_FLAG_FULLSCREEN)
    }


    /**
     * Left empty so the back key cannot dismiss the prompt.
     */
    override fun onBackPressed() {

    }

    /**
     * 拉起浏览器打开链接地址
     * @param shortUrl 链接地址
     */
    private fun openUrl(shortUrl: String) {
        // An empty URL is ignored, and any parse or launch failure is caught and printed.
        if (shortUrl.isEmpty()) return
        try {
            val uri = Uri.parse(shortUrl)
            // 创建一个 Intent 对象
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // 如果从非 Activity 上下文调用，需要设置 FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // 发送 Intent
            this@UpdateActivity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setTouchFeedback(target: View) {
        target.setOnTouchListener { v, event ->
            this@UpdateActivity.onTouchAlpha(
                v, event
            )
        }
    }

    override fun finish() {
        super.finish()
        // Clearing the flag here, not in onDestroy, lets IxtafenUpdate show the prompt again as
        // soon as it is finishing.
        shown = false
        // The installer is torn down only when its class is present, which is the same check
        // canInstallApk uses.
        if (ClassLoaderHelper.hasClass("com.ixtafen.service.installer.IxtafenApkInstaller")) {
            IxtafenApkInstaller.destroy()
        }
    }

    override fun onDestroy() {
        // Releases the "ixtafen_update" prefs instance that IxtafenUpdate opened lazily.
        Prefs.release("ixtafen_update")
        super.onDestroy()
    }
}
