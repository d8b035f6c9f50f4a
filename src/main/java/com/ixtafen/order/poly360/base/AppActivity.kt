/*
 * Base activity that forwards create, pause, resume and destroy to IxtafenSdk, plays or pauses
 * background music around resume and pause, and may show an interstitial ad on resume. Whether the
 * ad shows depends on leavingApp and finishing. Both start true and are cleared at the end of
 * every onResume, and leavingApp is set again whenever another activity starts with a non-VIEW
 * intent. Subclasses steer this through setAdEnabled, setAdSkipped and setPlayBackgroundMusic
 * before onResume.
 */
package com.ixtafen.order.poly360.base

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.view.View

import com.ixtafen.lib.ad.IxtafenAd
import com.ixtafen.lib.sdk.IxtafenSdk
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.ixtafen.order.poly360.utils.MusicPlayer
import com.cyvanix.framework.base.BaseApplication
import com.cyvanix.framework.tjbase.TJActivity
import com.cyvanix.framework.ui.BaseTitleBar

abstract class AppActivity : TJActivity() {
    /**
     * Assigned in onCreate, so touching it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var mediaPlayerUtil: MusicPlayer
    private var leavingApp = true
    private var finishing = true

    private var inBackground = false

    private var musicAllowed = true
    private val musicMessageWhat = 1001
    protected fun setInBackground(inBackground: Boolean) {
        this.inBackground = inBackground
    }

    /**
     * Read once when the activity is built; the music switch itself is still checked again in
     * onPause and onResume.
     */
    private var isPlayBackgroundMusic: Boolean? = AppConfigUtil.SETTING_MUSIC_SWITCH.value()

    protected fun setMusicAllowed(musicAllowed: Boolean) {
        this.musicAllowed = musicAllowed
    }

    protected fun setPlayBackgroundMusic(playBackgroundMusic: Boolean?) {
        this.isPlayBackgroundMusic = playBackgroundMusic
    }

    private var adEnabled: Boolean = false

    protected fun setAdEnabled(adEnabled: Boolean) {
        this.adEnabled = adEnabled
    }

    private var adSkipped: Boolean = false
    protected fun setAdSkipped(adSkipped: Boolean) {
        this.adSkipped = adSkipped
    }

    override fun finish() {
        super.finish()
        finishing = true
    }

    override fun onInitTitleBar(titleBar: BaseTitleBar) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mediaPlayerUtil = MusicPlayer.createDefault(BaseApplication.getContext())

        IxtafenSdk.onCreate(this)

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        window.navigationBarColor = Color.TRANSPARENT
    }

    override fun onDestroy() {
        super.onDestroy()

        IxtafenSdk.onDestroy(this)
    }

    override fun onHandleMessage(msg: Message?, what: Int, `object`: Any?) {
        super.onHandleMessage(msg, what, `object`)
        when (what) {
            // Message 1001 pauses music the same way onPause does.
            musicMessageWhat -> {
                mediaPlayerUtil.schedulePause()
            }
        }
    }

    override fun onInitValues(savedInstanceState: Bundle?) {
        isAutoDestroyDB = false
    }

    override fun onPause() {
        super.onPause()

        IxtafenSdk.onPause(activity)

        if (isPlayBackgroundMusic == true) {
            val isMusic = AppConfigUtil.SETTING_MUSIC_SWITCH.value<Boolean>()
            if (isMusic) {
                mediaPlayerUtil.schedulePause()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        IxtafenSdk.onResume(this@AppActivity)


        if (isPlayBackgroundMusic == true) {
            val isMusic = AppConfigUtil.SETTING_MUSIC_SWITCH.value<Boolean>()
            if (isMusic) {
                mediaPlayerUtil.play()
            }
        }

        // Returning from home leaves both flags false, so firstEnter is true and no ad shows.
        // After startActivity with an explicit intent, leavingApp is true and firstEnter is false,
        // so the ad may show.
        val firstEnter = !(leavingApp || finishing)
        if (!adSkipped && adEnabled && !firstEnter && !AppConfigUtil.IS_REMOVE_AD.getValue<Boolean>()) {
            IxtafenAd.showInterstitial(this@AppActivity)
        }

        // Reset so that only the next leave or finish rearms the ad, and a skip covers just this
        // one resume.
        leavingApp = false
        finishing = false
        adSkipped = false

    }

    override fun startActivity(intent: Intent) {
        // A null action also differs from ACTION_VIEW, so explicit intents set the flag.
        if (intent.action != Intent.ACTION_VIEW) leavingApp = true
        super.startActivity(intent)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        if (intent.action != Intent.ACTION_VIEW) leavingApp = true
        super.startActivityForResult(intent, requestCode, options)
    }
}
