/*
 * Builds a settings list from SettingEnum and saves the music, vibration and sound switches in
 * AppConfigUtil values. One MusicAdapter holds the track list and is handed to each type-3 row, so
 * music changes refresh both lists. onInitView wires the adapters and listeners, and onLoadData
 * fills the lists. Row taps open dialogs, the mail client or policy pages, and track taps select
 * music. A locked track must first be unlocked through a video ad, and that unlock is kept in
 * Prefs.
 */
package com.ixtafen.order.poly360.activity

import util.Prefs
import util.ThreadUtil
import rating.RateConfig
import feature.FeedbackHelper
import analytics.StatsLogger

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Switch

import com.ixtafen.lib.ad.IxtafenAd
import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.love.poly.cn.R
import com.cyvanix.framework.ui.BaseRecyclerView
import com.ixtafen.order.poly360.adapter.MusicAdapter
import com.ixtafen.order.poly360.adapter.SettingAdapter
import com.ixtafen.order.poly360.base.AppActivity
import com.ixtafen.order.poly360.dialog.RateDialog
import com.ixtafen.order.poly360.dialog.ShareAppDialog
import com.ixtafen.order.poly360.dialog.ShopVipBuyDialog
import com.ixtafen.order.poly360.model.enums.MusicEnum
import com.ixtafen.order.poly360.model.enums.SettingEnum
import com.ixtafen.order.poly360.model.list.SettingInfo
import com.ixtafen.order.poly360.utils.AdjustUtil
import com.ixtafen.order.poly360.utils.AppConfigUtil.SETTING_MUSIC_ID
import com.ixtafen.order.poly360.utils.AppConfigUtil.SETTING_MUSIC_SWITCH
import com.ixtafen.order.poly360.utils.AppConfigUtil.SETTING_SHOCK_SWITCH
import com.ixtafen.order.poly360.utils.AppConfigUtil.SETTING_SOUND_SWITCH
import com.ixtafen.order.poly360.utils.EventTracker
import com.ixtafen.order.poly360.utils.MusicPlayer
import com.ixtafen.order.poly360.utils.PathUtil
import com.ixtafen.order.poly360.utils.ShareUtil
import com.ixtafen.sdkx.sdkX
import com.cyvanix.framework.base.BaseApplication
import com.cyvanix.framework.base.BaseRecyclerAdapter
import com.cyvanix.framework.listener.OnTJHolderItemClickListener
import com.cyvanix.framework.utils.DeviceUtil
import com.cyvanix.framework.utils.FileUtil
import com.cyvanix.framework.utils.Tools


class SettingActivity : AppActivity() {
    private val recyclerView by lazy { findViewById<BaseRecyclerView>(R.id.recyclerView) }
    private val ivBack by lazy { findViewById<View>(R.id.ivBack) }
    private val ivMountain by lazy { findViewById<View>(R.id.ivMountain) }

    /**
     * Assigned in onInitView, and onDestroy calls destroy on it, so onInitView must have run
     * before the activity is destroyed or this lateinit access throws.
     */
    private lateinit var vipBuyDialog: ShopVipBuyDialog

    /**
     * Backs the settings RecyclerView and stays empty until onLoadData adds one SettingInfo per
     * shown SettingEnum entry, in enum order.
     */
    private val settingInfos = ArrayList<SettingInfo>()
    private val settingAdapter = SettingAdapter(settingInfos)
    /**
     * Filled with every MusicEnum value in onLoadData, and reaches the screen through
     * SettingInfo.adapter on type-3 rows.
     */
    private val musicList = ArrayList<MusicEnum>()
    private val musicAdapter = MusicAdapter(musicList, R.layout.setting_activity_music_item_layout)

    override fun onDestroy() {
        super.onDestroy()
        vipBuyDialog.destroy()
    }

    override fun onInitValues(savedInstanceState: Bundle?) {
        super.onInitValues(savedInstanceState)
        setMusicAllowed(false)
    }

    override fun onInitView() {
        setContentView(R.layout.setting_activity_layout)
        recyclerView.toListView()
        recyclerView.adapter = settingAdapter
        recyclerView.setSpanSizeConfig(settingInfos)
        settingAdapter.setOnItemClickListener(SettingItemClickListener())
        musicAdapter.setOnItemClickListener(MusicItemClickListener())
        // Reacts only to rows of type 2 whose tapped view is a Switch, and writes the switch's new
        // checked state straight to the matching setting.
        settingAdapter.setOnTJHolderItemClickListener(object : OnTJHolderItemClickListener<SettingInfo> {
            override fun onClick(view: View, info: SettingInfo, position: Int) {
                if (info.type==2){
                    if (view is Switch) {
                        when (info.settingEnum) {
                            SettingEnum.Music -> {
                                SETTING_MUSIC_SWITCH.value(view.isChecked)
                                // Turning music off releases the default player and redraws the
                                // tracks. Turning it on replays SETTING_MUSIC_ID on a background
                                // thread, and the !! needs that value to be non-null.
                                if (!view.isChecked) {
                                    MusicPlayer.createDefault(BaseApplication.getContext()).release()
                                    musicAdapter.notifyDataSetChanged()
                                    AdjustUtil.logToken(AdjustUtil.Token.SETTING_CLOSE_MUSIC)
                                } else {
                                    ThreadUtil.execute {
                                        MusicPlayer.create(BaseApplication.getContext(), SETTING_MUSIC_ID.value()!!).play()
                                    }
                                    musicAdapter.notifyDataSetChanged()
                                }
                            }
                            SettingEnum.Vibration -> {
                                SETTING_SHOCK_SWITCH.value(view.isChecked)
                                AdjustUtil.logToken(AdjustUtil.Token.SETTING_CLOSE_SOUND)
                            }
                            SettingEnum.Sound -> {
                                SETTING_SOUND_SWITCH.value(view.isChecked)
                            }
                            else -> {}
                        }
                    }
                }
            }
        })
        Tools.setOnclickBackground(ivBack, false)
        ivBack.setOnClickListener {
            finish()
        }

        vipBuyDialog = object : ShopVipBuyDialog(this) {
            override fun onBtContinueClick(view: View) {
                super.onBtContinueClick(view)
            }
        }
        // Sizing runs after layout, so layoutParams exist by then. The height keeps a 1080:288
        // ratio to the screen width, so a 720 px screen gives 720*288/1080 = 192 px.
        ivMountain.post {
            val screenWidth=DeviceUtil.getScreenWidth()
            ivMountain.layoutParams.width=screenWidth
            ivMountain.layoutParams.height=(screenWidth*288f/1080).toInt()
        }
    }

    override fun onLoadData() {
        MusicEnum.values().forEach { musicList.add(it) }
        musicAdapter.notifyDataSetChanged()
        SettingEnum.values().forEach {
            // Rate is kept only while RateConfig.isEnabled(), and Feedback only while
            // FeedbackHelper.isFeedbackEnabled(). With rating off, the Rate row is skipped and the
            // later rows move up one position.
            if ((it!= SettingEnum.Rate || RateConfig.isEnabled()) && (it!= SettingEnum.Feedback || FeedbackHelper.isFeedbackEnabled())){
                // SHARE produces a row only when sharing is enabled; every other entry passing the
                // check above becomes one row in enum order.
                if (it != SettingEnum.SHARE || FeedbackHelper.isShareEnabled()) {
                    val info=SettingInfo()
                    info.settingEnum=it
                    info.iconResId=it.iconResId
                    info.titleResId = it.titleResId
                    info.type=it.type
                    info.spanSize=1
                    // Only Music, Vibration and Sound read a stored state, and each of those
                    // values must be non-null. All other rows start unselected.
                    var selected=false
                    when (it) {
                        SettingEnum.Music -> {
                            selected = SETTING_MUSIC_SWITCH.value()!!
                        }
                        SettingEnum.Vibration -> {
                            selected = SETTING_SHOCK_SWITCH.value()!!
                        }
                        SettingEnum.Sound -> {
                            selected = SETTING_SOUND_SWITCH.value()!!
                        }
                        else -> {}
                    }
                    info.isSelect = selected
                    // A type-3 row embeds the shared track list.
                    if (info.type==3){
                        info.adapter=musicAdapter
                    }
                    settingInfos.add(info)
                }
            }
        }
        settingAdapter.notifyDataSetChanged()
    }

    /**
     * Dispatches on the row's SettingEnum, and entries without a case do nothing.
     */
    private inner class SettingItemClickListener :BaseRecyclerAdapter.OnItemClickListener<SettingAdapter.Holder, SettingInfo> {
        override fun onItemClick(holder: SettingAdapter.Holder, info: SettingInfo, position: Int) {
            when (info.settingEnum) {
                SettingEnum.SHARE -> {
                    ShareImageDialog(this@SettingActivity).show()
                }
                SettingEnum.Tutorial -> {
                    startActivity(TutorialActivity::class.java)
                }
                SettingEnum.Rate -> {
                    RateDialog(this@SettingActivity).show()
                }
                SettingEnum.Feedback -> {
                    // The mailto URI is addressed to the feedback_email string. Its subject is the
                    // app name and version, and its body lists the app version, manufacturer,
                    // model and SDK version.
                    val msg = ("""(App name:${activity.resources.getString(com.qq.e.R.string.app_name)} ${DeviceUtil.getAppVersion()}),Hardware: ${DeviceUtil.getManufacturer()}${DeviceUtil.getPhoneModel()},System version:${DeviceUtil.getSDKVersion()}""")
                    val subject = resources.getString(com.qq.e.R.string.app_name) + " " + DeviceUtil.getAppVersion()
                    StatsLogger.instance.logEvent("feedback")
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.type = "message/rfc822"
                    val uri = Uri.parse(java.lang.String.format("mailto:%s?subject=%s&body=%s", listOf(activity.getStringById(R.string.feedback_email)).joinToString(","), subject, msg))
                    intent.data = uri
                    // The mail app is started only when some activity resolves the intent, so a
                    // device without one ignores the tap instead of throwing
                    // ActivityNotFoundException.
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    }
                }
                SettingEnum.Private -> {
                    sdkX.showPrivatePolicy(activity)
                }
                SettingEnum.Terms -> {
                    sdkX.showTerms(activity)
                }
                else -> {}
            }
        }
        private inner class ShareImageDialog(private val settingActivity: SettingActivity) : ShareAppDialog(settingActivity) {
            override fun onBtContinueClick(view: View) {
                if (Tools.cantOnclik()) return
                // The asset copy runs on a background thread, and sharing is posted through the
                // activity handler. If the asset cannot be opened, nothing is shown.
                ThreadUtil.execute {
                    val outPath = "${PathUtil.getSharePath()}share.png"
                    val inputStream = Tools.getAssetsInputSteam("appshare_img.png")
                    if (inputStream != null) {
                        FileUtil.copyFile(inputStream, outPath)
                        settingActivity.handler.post { copyAndShare(settingActivity, outPath) }
                    }
                }
            }

            /**
             * Puts the copy_tag text on the clipboard, then shares the file at outPath using
             * packageName + ".app.provider" as the provider authority.
             */
            private fun copyAndShare(activity: SettingActivity, outPath: String) {
                Tools.showToast(activity.getString(R.string.share_activity_copy_success))
                val textCopy = activity.getString(R.string.copy_tag)
                val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setPrimaryClip(ClipData.newPlainText("text", textCopy))
                val shareText = Tools.getResString(R.string.share_tip)
                ShareUtil.shareViaIntent(activity, null, outPath, shareText, activity.packageName + ".app.provider")
            }
        }
    }

    private inner class MusicItemClickListener : BaseRecyclerAdapter.OnItemClickListener<MusicAdapter.Holder, MusicEnum> {
        /**
         * Called back from the unlock ad, and does nothing when b is false. On success it logs the
         * track, records the unlock under "app_music_buy_his_" plus the enum name, and selects the
         * track.
         */
        private fun Ok(info: MusicEnum, clickListener: MusicItemClickListener, adInfo: AdInfo, b: Boolean) {
            if(b){
                StatsLogger.instance.logEventWithParam("bgm", info.name)
                Prefs.putBoolean("app_music_buy_his_" + info.name, true)
                clickListener.selectMusic(info)
            }
        }

        override fun onItemClick(holder: MusicAdapter.Holder, info: MusicEnum, position: Int) {
            EventTracker.logEvent(this@SettingActivity, "setting_music_id",
                    mapOf("id" to info.musicResId.toString(),
                            "position" to position.toString()))

            // Free tracks and tracks with a stored unlock under the key written in Ok are selected
            // at once. Any other track first plays the "unlock_bgm" video.
            if (Prefs.getBoolean("app_music_buy_his_" + info.name, false) || !info.isLock) {
                selectMusic(info)
            } else {
                IxtafenAd.showVideo(this@SettingActivity, "unlock_bgm") { adInfo, b: Boolean ->
                    Ok(info, this, adInfo, b)
                }
            }
        }

        /**
         * Selecting a track always switches music on and stores the track's resource id as the one
         * to play.
         */
        private fun selectMusic(info: MusicEnum) {
            SETTING_MUSIC_SWITCH.value(true)
            SETTING_MUSIC_ID.value(info.musicResId)
            // A looping player starts 1000 ms later on a background thread.
            handler.postDelayed({
                ThreadUtil.execute {
                    MusicPlayer.createWithLoop(BaseApplication.getContext(), info.musicResId, true).play()
                }
            },1000)
            musicAdapter.notifyDataSetChanged()
            // Marks the row at index 1 selected and redraws only that row.
            settingInfos[1].isSelect=true
            settingAdapter.notifyItemChanged(1)
        }

    }
}
