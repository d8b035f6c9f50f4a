/*
 * Hosts a Flutter puzzle screen for one level and reacts to what the Flutter side reports. The
 * screen is driven over a method channel on a cached Flutter engine. The caller passes the level
 * through intent extras, which onInitValues reads and onInitView uses to build the UI and register
 * the channel handler. On the first Flutter frame, the encrypted SVG asset is decrypted on a
 * background thread, and an "init" call goes out with the gradient, tolerance and anchor values.
 * Flutter then reports "progressChange", "didSnapshot" and "didComplete", which drive the progress
 * bar, the tip image, the result screens, the stars and the saved records. The flags finished,
 * replayed, completed, tipShown and skipped decide which panels, timers, banners and hint paths
 * apply at each step.
 */
package com.ixtafen.order.poly360.activity

import android.animation.Animator
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import analytics.StatsLogger as GameLogger
import com.airbnb.lottie.LottieAnimationView
import com.ixtafen.lib.ad.IxtafenAd
import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.lib.event.EventTracker as EventHelper
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.adapter.GameBgAdapter
import com.ixtafen.order.poly360.adapter.MusicAdapter
import com.ixtafen.order.poly360.base.AppActivity
import com.ixtafen.order.poly360.dialog.NoVideoDialog
import com.ixtafen.order.poly360.dialog.VideoTipDialog
import com.ixtafen.order.poly360.dialog.ShopVipBuyDialog
import com.ixtafen.order.poly360.listener.TJAnimatorListener
import com.ixtafen.order.poly360.model.enums.BgEnum
import com.ixtafen.order.poly360.model.enums.MusicEnum
import com.ixtafen.order.poly360.model.list.ImageInfo
import com.ixtafen.order.poly360.ui.ImageTipView
import com.ixtafen.order.poly360.ui.PolygonChooseImageView
import com.ixtafen.order.poly360.ui.ProgressView
import com.ixtafen.order.poly360.ui.TutorialBgView
import com.ixtafen.order.poly360.utils.AdjustUtil
import com.ixtafen.order.poly360.utils.PathUtil
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.ixtafen.order.poly360.utils.EventTracker
import com.ixtafen.order.poly360.utils.FragmentFactory
import com.ixtafen.order.poly360.utils.ShareUtil
import com.ixtafen.order.poly360.utils.DialogManager
import com.ixtafen.order.poly360.utils.MusicPlayer
import com.ixtafen.order.poly360.utils.SoundPlayer
import com.ixtafen.order.poly360.utils.WatermarkUtil
import com.google.android.material.snackbar.Snackbar
import com.cyvanix.framework.base.BaseApplication
import com.cyvanix.framework.base.BaseRecyclerAdapter
import com.cyvanix.framework.listener.OnTJDialogListener
import com.cyvanix.framework.ui.BaseRecyclerView
import com.cyvanix.framework.utils.CloseUtil
import com.cyvanix.framework.utils.ConstantUtil
import com.cyvanix.framework.utils.DeviceUtil
import com.cyvanix.framework.utils.FileUtil
import com.cyvanix.framework.utils.ImageUtil
import com.cyvanix.framework.utils.LogUtil
import com.cyvanix.framework.utils.RxJavaUtil
import com.cyvanix.framework.utils.Tools
import com.umeng.analytics.MobclickAgent

import config.ShareConfig
import crypto.AesDecryptor
import crypto.AesCipher
import entity.LevelInfo
import util.Prefs
import util.ThreadUtil
import sdk.EyewindSdk2
import storage.LevelStore

import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.paperdb.Book
import io.paperdb.Paper

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Locale

/**
 * Flutter层游戏页面
 */
class GameActivity : AppActivity(),FlutterUiDisplayListener{
    /**
     * CENTER_ANCHOR is 0.4 when Tools.isPad() reports true and 0.45 otherwise. DEVIATION_ANGLE
     * (5.0) and COMPLETE_FACTOR (0.9) are used only for hard levels. Normal levels use 3.0 and
     * 0.98 written inline at each place that builds an "init" map. All three values go to Flutter
     * under the keys centerAnchor, deviationAngle and completeFactor.
     */
    companion object{
        private val CENTER_ANCHOR =if(Tools.isPad()) .4f else  .45f
        private const val DEVIATION_ANGLE = 5.0
        private const val COMPLETE_FACTOR = 0.9

        /**
         * Opens GameActivity for a result. Each key in the array is followed, in the same
         * position, by its value in the trailing argument list; isStarLock comes before starNum in
         * both lists. onInitValues reads these same keys back. If you rename or reorder a key
         * here, make the matching change both in the value list and in onInitValues, or the extras
         * will no longer match.
         */
        fun startLevel(
            activity: AppActivity,
            requestCode: Int,
            level: Int,
            resPath: String,
            code: String,
            isFinish: Boolean,
            isTip: Boolean,
            isHard: Boolean,
            starNum: Int,
            isStarLock: Boolean,
            playNum: Int,
            completeNum: Int
        ) {
            activity.startActivityForResult(
                GameActivity::class.java,
                requestCode,
                arrayOf(
                    "level",
                    "resPath",
                    "code",
                    "isFinish",
                    "isTip",
                    "isHard",
                    "isStarLock",
                    "starNum",
                    "playNum",
                    "completeNum"
                ),
                level,
                resPath,
                code,
                isFinish,
                isTip,
                isHard,
                isStarLock,
                starNum,
                playNum,
                completeNum
            )
        }
    }

    /**
     * Taken when the activity object is constructed. onFlutterUiDisplayed measures against it to
     * keep the launcher cover visible for at least 1500 ms in total.
     */
    val startTime = System.currentTimeMillis()
    /**
     * Guards onFlutterUiDisplayed, so the tutorial schedule and the "init" call happen once per
     * activity, not every time Flutter redraws after being hidden.
     */
    private var firstFlutterFrame = true

    /**
     * Launch parameters copied from the intent in onInitValues. finished means the level was
     * completed before this visit. starCount starts as the caller's value. showCompleteLayout
     * replaces it with the newly earned count, except when the double-star offer is shown.
     */
    private var level = 1
    private lateinit var resPath: String
    private lateinit var code: String
    private var finished = false
    private var tipUsed = false
    private var hard = false
    private var starLocked = false
    private var starCount = 0
    private var playCount = 0
    private var completeCount = 0

    /**
     * Per-visit state flags. completed turns true on "didComplete" and back to false on replay.
     * readyToExit turns true 300 ms after showCompleteLayout, and onBackPressed ignores back
     * presses while completed is true and readyToExit is false. clickedNext stops the next buttons
     * from finishing twice. skipped is set once the help button has become a skip button. tipShown
     * and replayed track the tip panel and replay state.
     */
    private var clickedNext = false
    private var readyToExit = false
    private var completed = false
    private var skipped = false
    private var tipShown = false
    private var replayed = false

    /**
     * Both lists are filled with every enum value in onLoadData. The adapters hold these same list
     * instances, so after filling them only notifyDataSetChanged is needed.
     */
    private val musicList = ArrayList<MusicEnum>()
    private val musicAdapter = MusicAdapter(musicList, R.layout.setting_activity_music_item_layout)
    private val bgList = ArrayList<BgEnum>()
    private val bgAdapter = GameBgAdapter(bgList, R.layout.game_bg_list_item_layout)

    private var musicPanelOpen = false

    /**
     * The two lateinit dialogs are created in onInitView, and onDestroy destroys them, so
     * onDestroy depends on onInitView having run. The lazy videoTwoTipDialog is created on first
     * access. Because onDestroy touches it, it is created at that point if tipClick never used it.
     */
    private lateinit var vipBuyDialog: ShopVipBuyDialog
    private lateinit var noVideoDialog: NoVideoDialog
    private val videoTwoTipDialog: VideoTipDialog by lazy {
        VideoTipDialog(this)
    }


    /**
     * Both are assigned in onInitView. Every message to Flutter, including init, snapshot,
     * complete and changeBackground, goes through channel.
     */
    private lateinit var flutterView: FlutterFragment
    private lateinit var channel: MethodChannel

    private lateinit var shareUtil: ShareUtil
    private lateinit var soundPoolUtil: SoundPlayer
    private lateinit var inAppDialogUtil: DialogManager
    /**
     * Its count is read as seconds by formatTime and is used for the star calculation, the best
     * time and the quit and replay logs. It is started in onResume and on replay, and stopped in
     * onPause and when completion is processed.
     */
    private val levelTimer = TimerCounterTask()

    /**
     * Runs from the 300 ms delayed post in showCompleteLayout, after which the back key works on
     * the result screen again.
     */
    private fun enableExit(activity: GameActivity) {
        activity.readyToExit = true
    }

    /**
     * Builds the result screen once the share area has faded in. The sequence is: allow back after
     * 300 ms, then choose between the double-star offer and the plain share panel. Next, pick the
     * small next button plus restart (level already finished) or the big next button alone.
     * Finally, write the elapsed time and, for a fresh or replayed play, set the activity result
     * and animate the stars.
     */
    internal fun showCompleteLayout() {
        handler.postDelayed({
            enableExit(
                this@GameActivity
            )
        }, 300)
        // shouldShowDoubleStar rolls Math.random(), so call it exactly once here and reuse the
        // stored value. The star bookkeeping further down depends on the same answer as the panel
        // choice.
        val shouldShowDoubleStar = shouldShowDoubleStar()

        if (shouldShowDoubleStar) {
            //甩个二倍星星提示给用户
            findViewById<ConstraintLayout>(R.id.conDouble).also {
                it.visibility = View.VISIBLE
                it.animate().alpha(1F)
            }
            // 10秒后展示普通的分享提示框
            val message = Message.obtain()
            message.what = 101
            handler.sendMessageDelayed(message, 10 * 1000L)

            findViewById<TextView>(R.id.tvDoubleCancel).setText(R.string.game_share_no_thanks)

        } else {
            findViewById<ConstraintLayout>(R.id.conShare).also {
                it.visibility = View.VISIBLE
                it.animate().alpha(1F)
            }
        }

        // A level finished before this visit shows the small next arrow and the restart button. A
        // first completion shows only the large next arrow and hides both restart and the tip
        // button.
        if (finished) {
            findViewById<AppCompatImageView>(R.id.ivNext).also {
                it.visibility = View.VISIBLE
                it.animate().alpha(1F)
            }
            findViewById<AppCompatImageView>(R.id.ivNextBig).also {
                it.visibility = View.GONE
            }
            findViewById<TextView>(R.id.ivRestart).also {
                it.animate().alpha(1F)
            }

        } else {
            findViewById<AppCompatImageView>(R.id.ivNext).also {
                it.visibility = View.GONE
            }
            findViewById<AppCompatImageView>(R.id.ivNextBig).also {
                it.visibility = View.VISIBLE
                it.animate().alpha(1F)
            }
            findViewById<TextView>(R.id.ivRestart).also {
                it.visibility = View.GONE
            }
            findViewById<ImageTipView>(R.id.tvTip).also {
                it.visibility = View.GONE
            }
        }

        findViewById<View>(R.id.conLayoutContent).also {
            it.alpha = 0f
            it.visibility = View.VISIBLE
            it.animate().alpha(1f)
        }

        // setResultCode runs only for a first completion or a replay, so returning to the caller
        // from an already finished level does not report a result.
        findViewById<TextView>(R.id.tvTime).text = formatTime(levelTimer.count)
        if (!finished || replayed) {
            setResultCode()
        }

        // Stars appear only for a fresh or replayed play on a level whose stars are not locked.
        if ((!finished || replayed) && !starLocked) {
            findViewById<LinearLayoutCompat>(R.id.llStar).also {
                it.visibility = View.VISIBLE
                it.animate().alpha(1f)
            }

            // Hard levels and levels 1 and 10 use getStarNum mode 0 with the five-star row. Every
            // other level uses mode 1 with the three-star row. The level is passed zero-based, so
            // level 7 is passed as 6.
            val starNum = if (hard || level == 1 || level == 10) {
                ImageInfo.getStarNum(0, levelTimer.count, level - 1)
            } else {
                ImageInfo.getStarNum(1, levelTimer.count, level - 1)
            }

            // When the double-star offer is showing, starCount keeps the caller's value.
            // onDoubleStarVideoResult compares the new result against that older count.
            if (!shouldShowDoubleStar) {
                starCount = starNum
            }

            // In five-star mode, earned stars use showStarDelayed (280 ms steps, with Lottie
            // playback and sound) and the rest use animateStarDelayed (180 ms steps, silent). For
            // example, starNum 3 brings in ivStar1 at 0 ms, ivStar2 at 280 ms and ivStar3 at 560
            // ms, and the empty ivStar4 and ivStar5 at 540 ms and 720 ms.
            if (hard || level == 1 || level == 10) {
                when (starNum) {
                    1 -> {
                        showStarDelayed(findViewById(R.id.ivStar1), 0)
                        animateStarDelayed(findViewById(R.id.ivStar2), 1)
                        animateStarDelayed(findViewById(R.id.ivStar3), 2)
                        animateStarDelayed(findViewById(R.id.ivStar4), 3)
                        animateStarDelayed(findViewById(R.id.ivStar5), 4)
                    }

                    2 -> {
                        showStarDelayed(findViewById(R.id.ivStar1), 0)
                        showStarDelayed(findViewById(R.id.ivStar2), 1)
                        animateStarDelayed(findViewById(R.id.ivStar3), 2)
                        animateStarDelayed(findViewById(R.id.ivStar4), 3)
                        animateStarDelayed(findViewById(R.id.ivStar5), 4)
                    }

                    3 -> {
                        showStarDelayed(findViewById(R.id.ivStar1), 0)
                        showStarDelayed(findViewById(R.id.ivStar2), 1)
                        showStarDelayed(findViewById(R.id.ivStar3), 2)
                        animateStarDelayed(findViewById(R.id.ivStar4), 3)
                        animateStarDelayed(findViewById(R.id.ivStar5), 4)
                    }

                    4 -> {
                        showStarDelayed(findViewById(R.id.ivStar1), 0)
                        showStarDelayed(findViewById(R.id.ivStar2), 1)
                        showStarDelayed(findViewById(R.id.ivStar3), 2)
                        showStarDelayed(findViewById(R.id.ivStar4), 3)
                        animateStarDelayed(findViewById(R.id.ivStar5), 4)
                    }

                    else -> {
                        showStarDelayed(findViewById(R.id.ivStar1), 0)
                        showStarDelayed(findViewById(R.id.ivStar2), 1)
                        showStarDelayed(findViewById(R.id.ivStar3), 2)
                        showStarDelayed(findViewById(R.id.ivStar4), 3)
                        showStarDelayed(findViewById(R.id.ivStar5), 4)
                    }
                }
            } else {

                // The three-star layout reuses the middle three views, so the outer two are
                // hidden. In this layout starNum 1 or 2 leaves the remaining middle views
                // unearned, and any other value fills all three.
                findViewById<LottieAnimationView>(R.id.ivStar1).visibility = View.INVISIBLE
                findViewById<LottieAnimationView>(R.id.ivStar5).visibility = View.INVISIBLE
                when (starNum) {
                    1 -> {
                        showStarDelayed(findViewById(R.id.ivStar2), 0)
                        animateStarDelayed(findViewById(R.id.ivStar3), 1)
                        animateStarDelayed(findViewById(R.id.ivStar4), 2)
                    }

                    2 -> {
                        showStarDelayed(findViewById(R.id.ivStar2), 0)
                        showStarDelayed(findViewById(R.id.ivStar3), 1)
                        animateStarDelayed(findViewById(R.id.ivStar4), 2)
                    }

                    else -> {
                        showStarDelayed(findViewById(R.id.ivStar2), 0)
                        showStarDelayed(findViewById(R.id.ivStar3), 1)
                        showStarDelayed(findViewById(R.id.ivStar4), 2)
                    }
                }
            }
        }

    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    /**
     * While the result screen is appearing (completed is true and readyToExit is false), back
     * presses are swallowed. In every other state the default back handling runs.
     */
    override fun onBackPressed() {
        if (readyToExit || !completed) {
            super.onBackPressed()
        }
    }

    /**
     * Releases the dialogs, the dialog helper and the sound pool, which were created in
     * onInitView. videoTwoTipDialog is instantiated here if it was never used.
     */
    override fun onDestroy() {
        super.onDestroy()
        vipBuyDialog.destroy()
        noVideoDialog.destroy()
        inAppDialogUtil.destroy()
        soundPoolUtil.release()
        videoTwoTipDialog.destroy()
    }

    /**
     * Runs the first-frame setup once. The launcher cover must not hide, and "init" must not be
     * sent, before Flutter can draw. The SVG is decrypted and the background colours are read on
     * the IO side, and the init call is posted back to the main handler. The UI side then fades
     * the launcher and, for a finished level, shows the result layout at once.
     */
    override fun onFlutterUiDisplayed() {
        if (firstFlutterFrame) {
            scheduleTutorial()
            firstFlutterFrame = false

            RxJavaUtil.runOnIOToUI(object : RxJavaUtil.RxTask<Any?>() {
                lateinit var svg: String
                lateinit var gradientType: String
                val bgColors: MutableList<Int> = ArrayList()
                var completeFactor: Double = 0.0
                var deviationAngle: Double = 0.0

                // If the asset cannot be read or decrypted, this returns before any init is
                // posted, so Flutter receives nothing. Gradient mapping: type 1 sends three
                // colours as "linear", type 2 sends two colours as "radial", and types 0 and any
                // other value send start and end colours as "linear".
                override fun onIOThread() {
                    svg = decryptConfigAssets() ?: return
                    val bgEnum: BgEnum = BgEnum.valueOf(AppConfigUtil.SETTING_BG_NAME.value<String>())
                    when (bgEnum.type) {
                        0 -> {
                            gradientType = "linear"
                            bgColors.add(bgEnum.startColor)
                            bgColors.add(bgEnum.endColor)
                        }

                        1 -> {
                            gradientType = "linear"
                            bgColors.add(bgEnum.startColor)
                            bgColors.add(bgEnum.centerColor)
                            bgColors.add(bgEnum.endColor)
                        }

                        2 -> {
                            gradientType = "radial"
                            bgColors.add(bgEnum.startColor)
                            bgColors.add(bgEnum.endColor)
                        }

                        else -> {
                            gradientType = "linear"
                            bgColors.add(bgEnum.startColor)
                            bgColors.add(bgEnum.endColor)
                        }
                    }
                    // Hard levels send 0.9 and 5.0, and normal levels send 0.98 and 3.0.
                    completeFactor = if (hard) COMPLETE_FACTOR else 1 - 0.02
                    deviationAngle = (if (hard) DEVIATION_ANGLE else 3.0)
                    // Posted to the main handler because invokeMethod on a Flutter MethodChannel
                    // has to run on the platform thread, and this code runs on the IO thread.
                    handler.post(
                        Runnable {
                            initFlutterChannel(
                                svg,
                                this@GameActivity,
                                completeFactor,
                                deviationAngle,
                                gradientType,
                                bgColors
                            )
                        })
                }

                // Keeps the launcher visible for at least 1500 ms from construction. For example,
                // if the first frame arrives after 600 ms, hideLauncher is posted with a 900 ms
                // delay. A finished level, or one that took 1500 ms or more, fades it immediately.
                override fun onUIThread() {
                    //满足一定延时显示动画
                    val useTime = System.currentTimeMillis() - startTime
                    if (useTime >= 1500 || finished) {
                        findViewById<View>(R.id.bgLauncher).animate().alpha(0f).duration = 550
                        findViewById<LinearLayout>(R.id.llLauncher).animate().alpha(0f).duration =
                            1250
                    } else {
                        handler.postDelayed({
                            hideLauncher(
                                this@GameActivity
                            )
                        }, 1500 - useTime)
                    }
                    // An already finished level goes straight to the result UI. If no valid
                    // snapshot file exists yet, a square snapshot of min(screen width, 1080) px is
                    // requested, for example 720 × 720 on a 720 px wide screen.
                    if (finished) {
                        showCompleteUi()
                        hideTipViews()
                        if (!ImageUtil.isOk(getSnapshotFilePath())) {
                            val min = DeviceUtil.getScreenWidth().coerceAtMost(1080)
                            val snapMap = mapOf(
                                "path" to getSnapshotFilePath(),
                                "width" to min,
                                "height" to min
                            )
                            channel.invokeMethod("snapshot", snapMap)
                        }
                    }
                }
            })
        }
    }

    override fun onFlutterUiNoLongerDisplayed() {
        //doNothing
    }

    /**
     * Used for stars that were not earned. The view scales to full size with no Lottie playback,
     * and the listener is cleared so an end listener left on the shared animator does not fire
     * again.
     */
    private fun playStarScaleIn(ivImage: LottieAnimationView) {
        ivImage.animate().scaleY(1f).scaleX(1f).alpha(1f).setListener(null)
    }

    /**
     * Sends the first "init". "complete" tells Flutter whether the level was already finished, and
     * "singleAngleComplete" mirrors hard. The replay and help variants send the same keys, with
     * "complete" forced to false.
     */
    private fun initFlutterChannel(
        svg: String,
        activity: GameActivity,
        completeFactor: Double,
        deviationAngle: Double,
        gradientType: String,
        colors: MutableList<Int>
    ) {
        val map = mapOf(
            "svg" to svg,
            "complete" to activity.finished,
            "completeFactor" to completeFactor,
            "deviationAngle" to deviationAngle,
            "gradientType" to gradientType,
            "bgColors" to colors,
            "singleAngleComplete" to activity.hard,
            "centerAnchor" to CENTER_ANCHOR
        )
        activity.channel.invokeMethod("init", map)
    }

    /**
     * Fades the launcher background in 550 ms and the launcher content in 1250 ms. It is the
     * delayed form of the fade used in onFlutterUiDisplayed.
     */
    private fun hideLauncher(activity: GameActivity) {
        activity.findViewById<View>(R.id.bgLauncher).animate().alpha(0f).duration = 550
        activity.findViewById<LinearLayout>(R.id.llLauncher).animate().alpha(0f).duration = 1250

    }

    /**
     * Shows the hint. Hard levels re-init the puzzle on a background thread through
     * showHelpStatic. Other levels wait 3 s and may turn the help button into a skip button
     * through showHelpIfNeeded. In both cases the help button fades out, and the tip panel opens
     * with the tip image.
     */
    private fun showHelp() {
        if (hard) {
            ThreadUtil.execute { showHelpStatic(this@GameActivity) }
        } else {
            handler.postDelayed({ showHelpIfNeeded(this@GameActivity) }, 3000L)
        }
        findViewById<AppCompatTextView>(R.id.tvHelp).animate().alpha(0f)
            .setListener(object : TJAnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<AppCompatTextView>(R.id.tvHelp).visibility = View.INVISIBLE
                }
            })
        // Switches the tip button to its selected look and shows the panel that holds the tip
        // image.
        val tvTip = findViewById<ImageTipView>(R.id.tvTip)
        tvTip.setImageResource(R.drawable.ic_work_tips_selected)
        tvTip.textColor = Color.BLACK
        findViewById<LinearLayoutCompat>(R.id.llTip).also {
            it.visibility = View.VISIBLE
        }

        tvTip.textBgColor = getColorById(R.color.tip_color)
        // Reuses a valid tip image from disk. Otherwise it asks Flutter for a square snapshot of
        // min(screen width, 360) px with blur off. The "didSnapshot" handler loads the file once
        // it exists.
        if (FileUtil.exists(getTipPath()) && ImageUtil.isOk(getTipPath())) {
            val bitmap = ImageUtil.getBitmap(getTipPath())
            findViewById<AppCompatImageView>(R.id.ivTip).setImageBitmap(bitmap)
        } else {
            val min = DeviceUtil.getScreenWidth().coerceAtMost(360)
            val snapMap =
                mapOf("path" to getTipPath(), "width" to min, "height" to min, "blur" to false)
            channel.invokeMethod("snapshot", snapMap)
        }
        // IS_SHOW_TIP is stored as true here and cleared again in resetTip.
        tipShown = true
        AppConfigUtil.IS_SHOW_TIP.value(true)
    }

    /**
     * Runs on a ThreadUtil thread, started from "didComplete". It logs the completion and counts
     * milestones. It also queues the result snapshots, stops the timer and saves the best time,
     * vibrates if enabled, logs the completion type, and increments the stored completion count.
     */
    private fun notifyCompleteAnalytics(activity: GameActivity) {
        EventTracker.logEvent(
            activity.getActivity(), "res_complete_num", mapOf(
                "name" to activity.code
            )
        )

        // Replays and star-locked levels do not count. The milestone check uses the value read
        // before the increment: with 5 stored, the 5 milestone event is sent and 6 is written.
        // Only 1, 5, 10, 15, 20, 50 and 100 send an event.
        if (!activity.replayed && !activity.starLocked) {

            val value = AppConfigUtil.GAME_COMPLETE_NUM.value<Int>()
            AppConfigUtil.GAME_COMPLETE_NUM.value(value + 1)

            when (value) {
                1 -> {
                    AdjustUtil.sendEvent("x2xm5y")
                }

                5 -> {
                    AdjustUtil.sendEvent("s5f5n1")
                }

                10 -> {
                    AdjustUtil.sendEvent("bnyl91")
                }

                15 -> {
                    AdjustUtil.sendEvent("r7b7km")
                }

                20 -> {
                    AdjustUtil.sendEvent("k12nlj")
                }

                50 -> {
                    AdjustUtil.sendEvent("cej40g")
                }

                100 -> {
                    AdjustUtil.sendEvent("tu7f0g")
                }

            }
        }

        // The completion sound plays only while the sound setting is on.
        if (AppConfigUtil.SETTING_SOUND_SWITCH.value<Boolean>()) {
            activity.soundPoolUtil.loadSound(R.raw.done)
        }

        // Snapshot requests go through the channel, so they are posted to the main handler instead
        // of being sent from this background thread.
        activity.handler.post {
            sendCompleteSnapshots(activity)
        }

        // The timer is stopped before its count is compared, so the stored best time matches the
        // time shown on the result screen.
        activity.levelTimer.stopTimer()
        //保存完成纪录
        var levelInfo: LevelInfo? = null
        try {
            levelInfo = LevelStore.getLevel(activity.code)
        } catch (e: Exception) {
            try {
                levelInfo = LevelStore.getLevel(activity.code)
            } catch (e2: Exception) {
                LogUtil.exception(e2)
            }
        }
        // The new time is saved only if it is above 0 and is either faster than the stored best or
        // the stored best is 0. For example, with best = 95 and count = 80, 80 is saved and
        // logged. With best = 0, any positive count is saved.
        if (levelInfo != null) {
            if (activity.levelTimer.count > 0 && (activity.levelTimer.count < levelInfo.bestTime || levelInfo.bestTime == 0)) {
                LevelStore.setBestTime(activity.code, activity.levelTimer.count)
                EventTracker.logEvent(
                    activity.getActivity(), "game_complete_time", mapOf(
                        "name" to activity.code,
                        "time" to activity.levelTimer.count.toString()
                    )
                )
            }
        }
        // A 10 ms buzz at amplitude 50 on API 26 and above. Older devices get a 10-element-free
        // pattern of one 10 ms entry with repeat -1, so it does not repeat.
        if (AppConfigUtil.SETTING_SHOCK_SWITCH.value<Boolean>()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val vibrationEffect = VibrationEffect.createOneShot(
                    10L,
                    50
                )
                val context = BaseApplication.getContext()
                val vibrator = context.getSystemService(VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(vibrationEffect)
            } else {
                val context = BaseApplication.getContext()
                val vibrator = context.getSystemService(VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(longArrayOf(10L), -1)
            }
        }
        AppConfigUtil.IS_FINISH_FIRST.value(true)
        // The completion type is "skip" if the level was skipped, otherwise "tools" if a tip was
        // used, otherwise "normal". The two booleans report a status of 0 and a completion count
        // of 0 from the stored record before its completion count is incremented.
        levelInfo?.let{
            if (activity.skipped) {
                GameLogger.logLevelComplete(it.status == 0,it.completeNum==0,activity.levelTimer.count,"skip")
            } else if (activity.tipUsed) {
                GameLogger.logLevelComplete(it.status == 0,it.completeNum==0,activity.levelTimer.count,"tools")
            } else {
                GameLogger.logLevelComplete(it.status == 0,it.completeNum==0,activity.levelTimer.count,"normal")
            }
            LevelStore.setCompleteNum(activity.code,it.completeNum + 1)
        }
    }

    /**
     * All three image files live in ConstantUtil.getImageFilesPath(), named from the level code.
     * For code "abc" they are tip_abc.png, abc.png and line_abc.png.
     */
    private fun getTipPath(): String {
        return ConstantUtil.getImageFilesPath() + "tip_" + code + ".png"
    }

    private fun getSnapshotFilePath(): String {
        return ConstantUtil.getImageFilesPath() + code + ".png"
    }

    private fun getLinePath(): String {
        return ConstantUtil.getImageFilesPath() + "line_" + code + ".png"
    }

    /**
     * Requests two snapshots after completion: the full picture at min(screen width, 1080) px, and
     * an outline-only picture at half that size. A 1440 px wide screen gives 1080 and 540, and a
     * 720 px screen gives 720 and 360. Integer division rounds an odd size down.
     */
    private fun sendCompleteSnapshots(activity: GameActivity) {
        val min = DeviceUtil.getScreenWidth().coerceAtMost(1080)
        var snapMap = mapOf("path" to activity.getSnapshotFilePath(), "width" to min, "height" to min)
        activity.channel.invokeMethod("snapshot", snapMap)

        val outlineSize = min / 2
        snapMap =
            mapOf(
                "path" to activity.getLinePath(),
                "width" to outlineSize,
                "height" to outlineSize,
                "outlineOnly" to true
            )
        activity.channel.invokeMethod("snapshot", snapMap)
    }

    /**
     * Offers double stars with a 20% chance. The offer needs unlocked stars, a fresh or replayed
     * play, a loaded video ad, and a level code not yet recorded in the Paper book "isDoubleStar".
     * onDoubleStarVideoResult writes that record, so each level gets the reward at most once.
     */
    private fun shouldShowDoubleStar(): Boolean {
        val isReplay = replayed || !finished
        val book: Book = Paper.book("isDoubleStar")
        val isDouble = book.contains(code)

        return !starLocked && isReplay && IxtafenAd.hasVideo(this@GameActivity) && !isDouble && Math.random() < 0.2
    }

    /**
     * Reads the extras written by startLevel. Missing values fall back to level 1, empty strings,
     * false and 0.
     */
    override fun onInitValues(bundle: Bundle?) {
        super.onInitValues(bundle)
        level = intent.getIntExtra("level", 1)
        resPath = intent.getStringExtra("resPath")?:""
        code = intent.getStringExtra("code") ?: ""
        finished = intent.getBooleanExtra("isFinish", false)
        tipUsed = intent.getBooleanExtra("isTip", false)
        hard = intent.getBooleanExtra("isHard", false)
        starLocked = intent.getBooleanExtra("isStarLock", false)
        starCount = intent.getIntExtra("starNum", 0)
        playCount = intent.getIntExtra("playNum", 0)
        completeCount = intent.getIntExtra("completeNum", 0)
    }

    /**
     * Decrypts with AesDecryptor(50) and the UTF-8 bytes of PathUtil.constantKey, then decodes the
     * result as UTF-8. It returns null for null input or when decryption throws, after reporting
     * the error.
     */
    private fun decryptConfig(bs: ByteArray?): String? {
        if (bs == null) {
            return null
        }
        val aes: AesCipher = AesDecryptor(50)
        try {
            val bytes = aes.decrypt(bs, PathUtil.constantKey.toByteArray(Charsets.UTF_8))
            return String(bytes, Charset.forName("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
            MobclickAgent.reportError(getActivity(), "解密配置失败:UnsupportedEncodingException," + e.message)
        }
        return null
    }

    /**
     * Sets up the screen in this order: content view, Flutter fragment and channel, channel
     * handler, initial labels and tip count, click listeners, list adapters, dialogs and sound
     * pool, then the analytics properties and the play count.
     */
    override fun onInitView() {
        setContentView(R.layout.game_activity_layout)

        flutterView = FragmentFactory.createFragment()
        val engine = FlutterEngineCache.getInstance().get("engine")
        // Expects an engine already cached under the key "engine". If there is none, the !!
        // throws. The channel name must match the one the Dart side listens on.
        channel = MethodChannel(engine!!.dartExecutor, "com.ixtafen/poly360")
        val layoutParams = FrameLayout.LayoutParams(-1, -1)
        supportFragmentManager.beginTransaction().add(R.id.gameViewLayout, flutterView)
            .commit()

        //初始化消息监听
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "didShowAnimation" -> {
                    //doNothing
                    result.success(null)
                }

                "didCompleteAnimation" -> {
                    //doNothing
                    result.success(null)
                }

                "progressChange" -> {
                    // "progressChange" carries a Double. It is handled on the main handler by
                    // updateProgress. "didSnapshot" loads the tip bitmap on a background thread if
                    // the tip file now exists.
                    handler.post(Runnable { updateProgress(call, this@GameActivity) })
                }

                "didSnapshot" -> {
                    result.success(null)
                    if (FileUtil.exists(getTipPath())) {
                        ThreadUtil.execute { loadTipBitmap(this@GameActivity) }
                    }
                }

                "didComplete" -> {
                    // On "didComplete", completed is set first so the delayed tutorial, help and
                    // banner callbacks skip their work. The play UI is then hidden, the result UI
                    // starts, the analytics and saving run on background threads, and the banner
                    // is removed.
                    completed = true
                    findViewById<AppCompatTextView>(R.id.tvHelp).also {
                        it.animate().alpha(0f)
                            .setListener(object : TJAnimatorListener {
                                override fun onAnimationEnd(animation: Animator) {
                                    findViewById<AppCompatTextView>(R.id.tvHelp).visibility =
                                        View.GONE
                                }
                            })
                    }
                    hideTipViews()
                    showCompleteUi()
                    ThreadUtil.execute { notifyCompleteAnalytics(this@GameActivity) }
                    saveProgressAsync()

                    IxtafenAd.hideBanner(this@GameActivity)
                    findViewById<FrameLayout>(R.id.viewAd).visibility = View.GONE

                    //工作完成通知
                    result.success(null)
                }

                else -> result.notImplemented()
            }
        }

        // The tip button shows the remaining tip count, or "AD" when the count is 0 or less.
        val isTip = AppConfigUtil.IS_SHOW_TIP.value<Boolean>()
        findViewById<TextView>(R.id.tvLevel).also {
            val format = getString(R.string.app_game_part)
            it.text = String.format(format, level)
        }
        if (starLocked) {
            findViewById<TextView>(R.id.tvCheckPoint).visibility = View.GONE
            findViewById<TextView>(R.id.tvLevel).text =
                getString(R.string.game_start_star_special_checkpoint_checkpoint)
        }

        val tvTip = findViewById<ImageTipView>(R.id.tvTip)
        val tipNum = AppConfigUtil.Tools_Tip_Num.value<Int>()
        tvTip.textColor = Color.BLACK
        tvTip.textBgColor = Color.WHITE
        if (tipNum > 0) {
            tvTip.text = "" + tipNum
        } else {
            tvTip.text = "AD"
        }

        // The music switch reflects the stored setting. A level that was already finished hides
        // the level labels and the temporary image.
        val switchView = findViewById<Switch>(R.id.switchView)
        val isOpenMusic = AppConfigUtil.SETTING_MUSIC_SWITCH.value<Boolean>()
        switchView.isChecked = isOpenMusic
        if (finished) {
            findViewById<TextView>(R.id.tvLevel).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvCheckPoint).visibility = View.INVISIBLE
            findViewById<AppCompatImageView>(R.id.ivTempImage).visibility = View.INVISIBLE

        }

        // Each listener passes this activity and the view to a private handler. The handlers read
        // and write state through that reference.
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { view ->
            onBackClick(
                this@GameActivity,
                view
            )
        }
        findViewById<AppCompatImageView>(R.id.ivMusic).setOnClickListener { view ->
            onMusicClick(
                this@GameActivity,
                view
            )
        }
        findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener { view ->
            onCloseClick(
                this@GameActivity,
                view
            )
        }
        findViewById<Switch>(R.id.switchView).setOnClickListener { view ->
            onMusicSwitchClick(
                this@GameActivity,
                view
            )
        }
        findViewById<View>(R.id.conLayoutMusic).setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            onMusicPanelTouch(this@GameActivity, view, motionEvent)
        })
        findViewById<TextView>(R.id.tvSkip).setOnClickListener { view ->
            onTutorialSkipClick(
                this@GameActivity,
                view
            )
        }
        findViewById<AppCompatTextView>(R.id.tvHelp).setOnClickListener { view ->
            onHelpClick(this@GameActivity, view)
        }
        findViewById<ImageTipView>(R.id.tvTip).setOnClickListener { view ->
            onTipClick(
                this@GameActivity,
                view
            )
        }
        findViewById<TextView>(R.id.tvTag).setOnClickListener { view ->
            onCopyTagClick(
                this@GameActivity,
                view
            )
        }
        findViewById<TextView>(R.id.ivRestart).setOnClickListener { view ->
            onReplayClick(
                this@GameActivity,
                view
            )
        }
        findViewById<AppCompatImageView>(R.id.ivNextBig).setOnClickListener { view ->
            onNextBigClick(
                this@GameActivity,
                view
            )
        }
        findViewById<AppCompatImageView>(R.id.ivNext).setOnClickListener { view ->
            onNextClick(
                this@GameActivity,
                view
            )
        }
        findViewById<AppCompatButton>(R.id.btComplete).setOnClickListener { view ->
            onCompleteClick(
                this@GameActivity,
                view
            )
        }
        findViewById<TextView>(R.id.tvDouble).setOnClickListener { view ->
            onDoubleStarClick(
                this@GameActivity,
                view
            )
        }
        findViewById<TextView>(R.id.tvDoubleCancel).setOnClickListener { view ->
            onDoubleStarCancelClick(
                this@GameActivity,
                view
            )
        }


        // ShareCallback supplies the share buttons, the prepared files and the permission
        // handling. bindClickListeners returns the ShareUtil that is stored here.
        shareUtil = ShareUtil(this, ShareCallback()).bindClickListeners()
        findViewById<BaseRecyclerView>(R.id.recyclerView).also {
            it.toListView(0, false)
            it.adapter = musicAdapter
            musicAdapter.setOnItemClickListener(MusicItemClickListener())
        }

        findViewById<BaseRecyclerView>(R.id.bgRecyclerView).also {
            it.toListView(0, false)
            it.adapter = bgAdapter
            bgAdapter.setOnItemClickListener(BgItemClickListener())
        }

        // The VIP dialog and the no-video dialog are created once per activity and released in
        // onDestroy.
        vipBuyDialog = ShopVipBuyDialog(this)
        vipBuyDialog.setOnTJDialogListener(DialogClickListener())

        noVideoDialog = NoVideoDialog(this)
        noVideoDialog.setTitle(R.string.game_tools_unlock)
        inAppDialogUtil = DialogManager(this)



        soundPoolUtil = SoundPlayer(this)


        Tools.setOnclickBackground(findViewById<AppCompatImageView>(R.id.ivBack), false)
        Tools.setOnclickBackground(findViewById<AppCompatImageView>(R.id.ivBack), false)
        Tools.setOnclickBackground(findViewById<TextView>(R.id.ivRestart), false)
        Tools.setOnclickBackground(findViewById<AppCompatImageView>(R.id.ivNext), false)
        Tools.setOnclickBackground(findViewById<AppCompatImageView>(R.id.ivSaveLocal), false)
        Tools.setOnclickBackground(findViewById<AppCompatImageView>(R.id.ivShareIns), false)
        Tools.setOnclickBackground(findViewById<AppCompatImageView>(R.id.ivShareOrder), false)
        Tools.setOnclickBackground(findViewById<TextView>(R.id.tvTag), false)
        Tools.setOnclickBackground(findViewById<AppCompatImageView>(R.id.ivNextBig), false)

        // scene_id is the level code with ".svg" removed. A level that was not finished logs a
        // level start, marked as first play when playCount is 0, and stores playCount + 1.
        EventHelper.setGlobalProperty("scene_id", code.replace(".svg",""))
        EventHelper.setGlobalProperty("pos", level)
        if (!finished) {
            GameLogger.logLevelStart(playCount == 0)
            LevelStore.setPlayNum(code,playCount+1)
        }
    }

    /**
     * Runs on a background thread. The bitmap is set on the UI thread only when ImageUtil.isOk
     * accepts it, so an unreadable file leaves the tip image unchanged.
     */
    private fun loadTipBitmap(activity: GameActivity) {
        val bitmap = ImageUtil.getBitmap(activity.getTipPath())
        if (ImageUtil.isOk(bitmap)) {
            activity.runOnUiThread { setTipBitmap(activity, bitmap) }
        }
    }

    /**
     * A quit is logged with the elapsed seconds only if the level was not completed. In both cases
     * the activity finishes.
     */
    private fun onBackClick(activity: GameActivity, view: View) {
        if (!activity.completed) {
            GameLogger.logQuit(activity.levelTimer.count)
        }
        activity.finish()
    }

    private fun onMusicClick(activity: GameActivity, view: View) {
        if (activity.musicPanelOpen) {
            activity.closeMusicPanel()
        } else {
            activity.openMusicPanel()
        }
    }

    private fun onCloseClick(activity: GameActivity, view: View) {
        activity.closeMusicPanel()
    }

    /**
     * Stores the switch state. Turning it off releases the default player and logs "off". Turning
     * it on starts the selected track on a background thread and logs "on". Both paths refresh the
     * music list.
     */
    private fun onMusicSwitchClick(activity: GameActivity, view: View) {
        AppConfigUtil.SETTING_MUSIC_SWITCH.value(activity.findViewById<Switch>(R.id.switchView).isChecked)
        if (!activity.findViewById<Switch>(R.id.switchView).isChecked) {
            val context = BaseApplication.getContext()
            MusicPlayer.createDefault(context).release()
            AdjustUtil.logToken(AdjustUtil.Token.SETTING_CLOSE_MUSIC)
            EventTracker.logEvent(activity, "setting_music_switch", mapOf(
                "类型" to "off"
            ))
            activity.musicAdapter.notifyDataSetChanged()
        } else {
            ThreadUtil.execute { playSelectedMusic() }
            activity.musicAdapter.notifyDataSetChanged()
            EventTracker.logEvent(activity, "setting_music_switch", mapOf(
                "类型" to "on"
            ))
        }
    }

    /**
     * Any touch-down on the music layout closes an open music panel and dismisses the second
     * tutorial animation. It returns false, so the touch is not consumed and still reaches the
     * views below.
     */
    private fun onMusicPanelTouch(activity: GameActivity, view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (activity.musicPanelOpen) {
                activity.closeMusicPanel()
            }
            if (findViewById<LottieAnimationView>(R.id.helpTutorialLottieView2).visibility == View.VISIBLE) {
                findViewById<LottieAnimationView>(R.id.helpTutorialLottieView2).cancelAnimation()
                findViewById<LottieAnimationView>(R.id.helpTutorialLottieView2).visibility = View.GONE
            }
        }
        return false
    }

    /**
     * Dismisses the tutorial overlay, its text, its animation and the skip label, and clears
     * IS_HELP_TUTORIAL_SHOW so showTutorial will not highlight again.
     */
    private fun onTutorialSkipClick(activity: GameActivity, view: View) {
        if (Tools.cantOnclik()) return
        activity.findViewById<LottieAnimationView>(R.id.helpTutorialLottieView).also {
            it.cancelAnimation()
            it.visibility = View.GONE
        }
        findViewById<TutorialBgView>(R.id.tutorialBgView).visibility = View.GONE
        findViewById<TextView>(R.id.tvHelpContent).visibility = View.GONE
        findViewById<TextView>(R.id.tvSkip).visibility = View.GONE
        AppConfigUtil.IS_HELP_TUTORIAL_SHOW.value(false)
    }

    /**
     * Dismisses the tutorial overlay, then calls tipClick(true). While the tutorial flag is set,
     * this first press grants one extra tip and clears the flag. For example, with 0 tips the
     * count becomes 1 here, and tipClick spends it back down to 0.
     */
    private fun onHelpClick(activity: GameActivity, view: View) {
        if (Tools.cantOnclik()) return
        findViewById<TextView>(R.id.tvSkip).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.helpTutorialLottieView).also {
            it.cancelAnimation()
            it.visibility = View.GONE
        }
        findViewById<TutorialBgView>(R.id.tutorialBgView).visibility = View.GONE
        findViewById<TextView>(R.id.tvHelpContent).visibility = View.GONE

        val num = AppConfigUtil.Tools_Tip_Num.value<Int>()
        val value = AppConfigUtil.IS_HELP_TUTORIAL_SHOW.value<Boolean>()
        if (value) {
            AppConfigUtil.Tools_Tip_Num.value(num + 1)
            AppConfigUtil.IS_HELP_TUTORIAL_SHOW.value(false)
        }
        activity.tipClick(true)
    }

    /**
     * The tip button calls tipClick with b false. That does not trigger the skip path, which is
     * reserved for the help button.
     */
    private fun onTipClick(activity: GameActivity, view: View) {
        activity.tipClick(false)
    }

    /**
     * Copies the copy_tag string resource to the clipboard as plain text and shows a toast.
     */
    private fun onCopyTagClick(activity: GameActivity, view: View) {
        if (Tools.cantOnclik()) return
        val tag = activity.getString(R.string.copy_tag)
        Tools.showToast(activity.getString(R.string.share_activity_copy_success))
        val cmb = activity.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        cmb.setPrimaryClip(ClipData.newPlainText("text", tag))
    }

    /**
     * The click sound plays before the clickedNext check, so repeated taps still click, but only
     * the first tap logs the token and finishes.
     */
    private fun onNextBigClick(activity: GameActivity, view: View) {
        if (Tools.cantOnclik()) return
        if (AppConfigUtil.SETTING_SOUND_SWITCH.value<Boolean>()) {
            activity.soundPoolUtil.loadSound(R.raw.click)
        }
        if (activity.clickedNext) return
        activity.clickedNext = true
        AdjustUtil.logToken(AdjustUtil.Token.Game_NEXT_LEVEL)
        activity.finish()
    }

    private fun onNextClick(activity: GameActivity, view: View) {
        if (Tools.cantOnclik()) return
        if ((AppConfigUtil.SETTING_SOUND_SWITCH.value<Boolean>())) {
            activity.soundPoolUtil.loadSound(R.raw.click)
        }
        if (activity.clickedNext) return
        activity.clickedNext = true
        AdjustUtil.logToken(AdjustUtil.Token.Game_NEXT_LEVEL)
        activity.finish()
    }

    /**
     * Replays the level in place. It resets the result and exit flags, reschedules the tutorial
     * and resets the tip panel. On the IO thread it records a play and re-sends "init" with
     * complete false. On the UI thread it restarts the timer from 0, shows the tip button and
     * hides the share area.
     */
    private fun onReplayClick(activity: GameActivity, view: View) {
        GameLogger.logReplay(activity.levelTimer.count)
        AdjustUtil.logToken(AdjustUtil.Token.GAME_REPLAY)
        activity.replayed = true
        activity.completed = false
        activity.readyToExit = false
        activity.scheduleTutorial()
        activity.resetTip()

        RxJavaUtil.runOnIOToUI(object : RxJavaUtil.RxTask<Any?>() {

            lateinit var svg: String
            lateinit var gradientType: String
            val bgColors: MutableList<Int> = ArrayList()

            // Same gradient mapping as the first init. If decryption fails, the re-init is not
            // posted.
            override fun onIOThread() {
                LevelStore.setPlayNum(activity.code, activity.playCount +1)
                GameLogger.logLevelStart(activity.playCount == 0)
                svg = activity.decryptConfigAssets() ?: return

                val bgEnum: BgEnum = BgEnum.valueOf(AppConfigUtil.SETTING_BG_NAME.value<String>())
                when (bgEnum.type) {
                    0 -> {
                        gradientType = "linear"
                        bgColors.add(bgEnum.startColor)
                        bgColors.add(bgEnum.endColor)
                    }

                    1 -> {
                        gradientType = "linear"
                        bgColors.add(bgEnum.startColor)
                        bgColors.add(bgEnum.centerColor)
                        bgColors.add(bgEnum.endColor)
                    }

                    2 -> {
                        gradientType = "radial"
                        bgColors.add(bgEnum.startColor)
                        bgColors.add(bgEnum.endColor)
                    }

                    else -> {
                        gradientType = "linear"
                        bgColors.add(bgEnum.startColor)
                        bgColors.add(bgEnum.endColor)
                    }
                }

                activity.handler.post {
                    initReplayChannel(activity, svg, gradientType, bgColors)
                }
            }

            // The count is reset before startTimer, so the replay measures from 0 and not from the
            // first run's time.
            override fun onUIThread() {
                activity.levelTimer.count = 0
                activity.levelTimer.startTimer(0, 1000)
                activity.showTip()
                activity.hideShareLayout()
            }

        })
    }

    /**
     * Re-inits Flutter for a replay with complete false, so the puzzle starts unsolved even for a
     * finished level. The values follow hard: 0.9 and 5.0 for hard, 0.98 and 3.0 otherwise.
     */
    private fun initReplayChannel(
        activity: GameActivity,
        data: String,
        bgType: String,
        colorList: MutableList<Int>
    ) {
        val deviationAngle = if (activity.hard) DEVIATION_ANGLE else 3.0
        val complete = if (activity.hard) COMPLETE_FACTOR else 1 - 0.02
        val map = mapOf(
            "svg" to data,
            "complete" to false,
            "completeFactor" to complete,
            "deviationAngle" to deviationAngle,
            "gradientType" to bgType,
            "bgColors" to colorList,
            "singleAngleComplete" to activity.hard,
            "centerAnchor" to CENTER_ANCHOR
        )
        activity.channel.invokeMethod("init", map)
    }

    /**
     * Sends "complete" with no arguments over the channel.
     */
    private fun onCompleteClick(activity: GameActivity, view: View) {
        activity.channel.invokeMethod("complete", null)
    }

    /**
     * Cancels the 10 s auto-decline (message 101) before the video starts, then shows the
     * "get_double_stars" rewarded video.
     */
    private fun onDoubleStarClick(activity: GameActivity, view: View) {
        if (Tools.cantOnclik()) return
        activity.handler.removeMessages(101)

        AdjustUtil.logToken(AdjustUtil.Token.GAME_DOUBLE_STAR)
        IxtafenAd.showVideo(
            activity,
            "get_double_stars"
        ) { info, isSuccess ->
            onDoubleStarVideoResult(
                activity,
                info,
                isSuccess
            )
        }
    }

    /**
     * On success, the level code is recorded in "isDoubleStar" and the star count is recomputed
     * from the timer. GAME_STAR_DOUBLE is increased by that count, and GAME_STAR_PLAY is increased
     * by the count plus any gain over the caller's starCount. For example, caller 1 and now 3 adds
     * 3 + 2 = 5; caller 3 and now 3 adds 3. The "X2" banner then shows on the main handler.
     */
    private fun onDoubleStarVideoResult(activity: GameActivity, info: AdInfo, isSuccess: Boolean) {
        if (isSuccess) {
            AdjustUtil.sendEvent("35vb4c")
            val book: Book = Paper.book("isDoubleStar")
            book.write(activity.code, true)
            val gameStarNr = AppConfigUtil.GAME_STAR_PLAY.value<Int>()
            val starCountRp =
                if (activity.hard || activity.level == 1 || activity.level == 10) {
                    ImageInfo.getStarNum(0, activity.levelTimer.count, activity.level - 1)
                } else {
                    ImageInfo.getStarNum(1, activity.levelTimer.count, activity.level - 1)
                }

            AppConfigUtil.GAME_STAR_DOUBLE.also {
                it.value(it.value<Int>() + (starCountRp))
            }

            if (activity.starCount < starCountRp) {
                AppConfigUtil.GAME_STAR_PLAY.value(gameStarNr + starCountRp + (starCountRp - activity.starCount))
                activity.handler.post(Runnable { activity.showDoubleStarReward(2) })
            } else {
                AppConfigUtil.GAME_STAR_PLAY.value(gameStarNr + starCountRp)
                activity.handler.post(Runnable { activity.showDoubleStarReward(2) })
            }
        }
    }

    /**
     * Declining logs the cancel token and replaces the offer with the share panel.
     */
    private fun onDoubleStarCancelClick(activity: GameActivity, view: View) {
        if (Tools.cantOnclik()) return
        AdjustUtil.logToken(AdjustUtil.Token.GAME_DOUBLE_STAR_CANCEL)
        activity.removeDoubleStar()
    }

    /**
     * 101 is the 10 s auto-decline of the double-star offer. 102 fades the star text out, shows
     * the stored GAME_STAR_PLAY total, fades it back in and schedules 103 after 5 s. 103 closes
     * the offer panel.
     */
    override fun onHandleMessage(message: Message?, id: Int, obj: Any?) {
        when (id) {
            101 -> {
                removeDoubleStar()
                AdjustUtil.logToken(AdjustUtil.Token.GAME_DOUBLE_STAR_CANCEL)
            }

            102 -> findViewById<LinearLayoutCompat>(R.id.llDoubleStarText).animate()
                .alpha(0f).setListener(object : TJAnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<TextView>(R.id.tvDoubleStar).text =
                            AppConfigUtil.GAME_STAR_PLAY.value<Int>().toString()
                        findViewById<LinearLayoutCompat>(R.id.llDoubleStarText).animate()
                            .alpha(1f).setListener(null)
                        val message = Message.obtain()
                        message.what = 103
                        handler.sendMessageDelayed(message, 5 * 1000L)
                    }
                })

            103 -> removeDoubleStar()
        }
    }

    /**
     * Adds every enum value in declaration order. Calling it again would add duplicates, because
     * the lists are not cleared first.
     */
    override fun onLoadData() {
        for (me in MusicEnum.values()) {
            musicList.add(me)
        }
        musicAdapter.notifyDataSetChanged()

        for (BgEnum in BgEnum.values()) {
            bgList.add(BgEnum)
        }
        bgAdapter.notifyDataSetChanged()
    }

    /**
     * Stops the timer so time in the background does not count. onResume starts it again.
     */
    override fun onPause() {
        super.onPause()
        levelTimer.stopTimer()
    }

    /**
     * Forwards permission results to ShareUtil, which calls back into ShareCallback.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        shareUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()

        handler.postDelayed({ onResumeBanner(this@GameActivity) }, 1500)

        // The timer only runs for an unfinished or replayed level that is not yet complete;
        // onPause stops it.
        if (!finished || replayed)
            if (!completed)
                levelTimer.startTimer(0, 1000)
    }

    /**
     * Runs 1500 ms after resume. The banner is shown only when one is available, the level is not
     * completed, the play is fresh or a replay, the tutorial flag is off and ads are not removed.
     * In every other case the banner container is hidden.
     */
    private fun onResumeBanner(activity: GameActivity) {
        val isShowTipTutorial = AppConfigUtil.IS_HELP_TUTORIAL_SHOW.value<Boolean>()
        if (IxtafenAd.hasBanner(activity) && !activity.completed && (!activity.finished || activity.replayed) && !isShowTipTutorial && !AppConfigUtil.isRemoveAd()) {
            activity.findViewById<FrameLayout>(R.id.viewAd).visibility = View.VISIBLE
            IxtafenAd.showBanner(activity, activity.findViewById<FrameLayout>(R.id.viewAd))
        } else {
            activity.findViewById<FrameLayout>(R.id.viewAd).visibility = View.GONE
            IxtafenAd.hideBanner(activity)
        }
    }

    /**
     * Plays the track whose resource id is stored in SETTING_MUSIC_ID.
     */
    private fun playSelectedMusic() {
        val context = BaseApplication.getContext()
        val value = AppConfigUtil.SETTING_MUSIC_ID.value<Int>()
        MusicPlayer.create(context, value).play()
    }

    /**
     * Returns the tip button to its normal look and hides the tip panel. It clears both the
     * in-memory and the stored "tip shown" state, so the next tipClick behaves as if no tip had
     * been viewed in this play.
     */
    private fun resetTip() {
        findViewById<ImageTipView>(R.id.tvTip).also {
            it.setImageResource(R.drawable.ic_work_tips_normal)
            it.textColor = Color.BLACK
            it.textBgColor = Color.WHITE
        }
        findViewById<LinearLayoutCompat>(R.id.llTip).also {
            it.visibility = View.INVISIBLE
        }
        tipShown = false
        AppConfigUtil.IS_SHOW_TIP.value(false)
    }

    /**
     * Cancels messages 101 to 103 first, so a pending one cannot act after the panel is gone. It
     * then fades the offer out and, at the end, shows the share panel. The listener is cleared so
     * later animations on this view do not run the swap again.
     */
    private fun removeDoubleStar() {
        handler.removeMessages(103)
        handler.removeMessages(101)
        handler.removeMessages(102)
        findViewById<ConstraintLayout>(R.id.conDouble).also {
            it.animate().alpha(0f).setListener(object : TJAnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<ConstraintLayout>(R.id.conDouble).also {
                        it.visibility = View.INVISIBLE
                    }

                    findViewById<ConstraintLayout>(R.id.conShare).also {
                        it.visibility = View.VISIBLE
                        it.animate().alpha(1F)
                    }

                    it.animate().setListener(null)
                }
            })
        }
    }

    /**
     * Restores the tip button and the back button. The tip panel comes back only if a tip was both
     * paid for and opened during this play.
     */
    private fun showTip() {
        findViewById<ImageTipView>(R.id.tvTip).also {
            it.visibility = View.VISIBLE
            it.animate().alpha(1f).setListener(NoopAnimatorListener())
        }
        if (tipUsed && tipShown) {
            findViewById<LinearLayoutCompat>(R.id.llTip).also {
                it.visibility = View.VISIBLE
                it.animate().alpha(1f)
            }
        }

        findViewById<AppCompatImageView>(R.id.ivBack).also {
            it.visibility = View.VISIBLE
            it.animate().alpha(1f).setListener(null)
        }
    }

    /**
     * Called on the UI thread from loadTipBitmap.
     */
    private fun setTipBitmap(activity: GameActivity, bitmap: Bitmap) {
        activity.findViewById<AppCompatImageView>(R.id.ivTip).setImageBitmap(bitmap)
    }

    /**
     * The argument must be a Double, or the cast throws. Values are clamped to 1.0 and shown as a
     * truncated percentage: 0.734 becomes "73%" and 1.2 becomes "100%".
     */
    private fun updateProgress(call: MethodCall, activity: GameActivity) {
        val progress = call.arguments as Double
        val finalProgress = Math.min(progress, 1.0)
        activity.findViewById<View>(R.id.conLayoutContent)
            .findViewById<ProgressView>(R.id.progressView).progress = finalProgress.toFloat()
        activity.findViewById<View>(R.id.conLayoutContent).findViewById<TextView>(R.id.tvProgress).text =
            String.format(
                Locale.getDefault(),
                activity.getString(R.string.game_progress_tip),
                "" + (finalProgress * 100).toInt() + "%"
            )
    }

    /**
     * Reads the asset at resPath into memory in 1024-byte chunks and passes the bytes to
     * decryptConfig. It returns null if the asset cannot be opened, or if decryption returns null.
     */
    private fun decryptConfigAssets(): String? {
        var inputStream: InputStream? = null
        try {
            inputStream = assets.open(resPath)

        } catch (e: IOException) {
            EventTracker.showException(this, e)
        }
        if (inputStream == null) {
            return null
        }

        val outputStream: ByteArrayOutputStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len = -1
        while ((inputStream.read(buffer, 0, 1024).also { len = it }) != -1) {
            outputStream.write(buffer, 0, len)
        }
        val bs = outputStream.toByteArray()
        CloseUtil.closeIO(inputStream)
        return decryptConfig(bs)
    }

    /**
     * Marks the level complete and stores the snapshot path, off the main thread.
     */
    private fun saveProgressAsync() {
        ThreadUtil.execute { saveLevelData(this@GameActivity) }
    }

    private fun saveLevelData(activity: GameActivity) {
        LevelStore.setComplete(activity.code, true)
        LevelStore.setImagePath(activity.code,activity.getSnapshotFilePath())
    }

    /**
     * Returns RESULT_OK to the startLevel caller with the level code. It is called on a first
     * completion or replay, and whenever a tip is used.
     */
    private fun setResultCode() {
        val intent = Intent()
        intent.putExtra("code", code)
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Fades out the tip button and the back button. At the end, the tip panel and the back button
     * become INVISIBLE, so they keep their layout space.
     */
    private fun hideTipViews() {
        findViewById<ImageTipView>(R.id.tvTip).animate().alpha(0f)
            .setListener(object : TJAnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<LinearLayoutCompat>(R.id.llTip).visibility = View.INVISIBLE
                }
            })
        findViewById<AppCompatImageView>(R.id.ivBack).animate().alpha(0f)
            .setListener(object : TJAnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<AppCompatImageView>(R.id.ivBack).visibility = View.INVISIBLE
                }
            })
    }

    /**
     * Replaces the offer button with the "X" plus multiplier label (called with 2) and switches
     * the cancel text to the acknowledgement string. DoubleStarEndListener is attached to the
     * fade-in of the reward row.
     */
    private fun showDoubleStarReward(isDouble: Int) {
        findViewById<LinearLayoutCompat>(R.id.llDoubleStar).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvDouble).animate().alpha(0f)
            .setListener(object : TJAnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<TextView>(R.id.tvDoubleStar).text = "X$isDouble"
                    findViewById<TextView>(R.id.tvDoubleCancel).setText(R.string.game_share_i_know)
                    findViewById<LinearLayoutCompat>(R.id.llDoubleStar).visibility = View.VISIBLE
                    findViewById<LinearLayoutCompat>(R.id.llDoubleStar).animate().alpha(1f)
                        .setListener(DoubleStarEndListener(this@GameActivity))
                    findViewById<TextView>(R.id.tvDouble).animate().setListener(null)
                }
            })
    }

    /**
     * Treats time as seconds. For example, 125 gives "02′05″". Values of 6000 or more give a
     * minute field wider than two digits.
     */
    private fun formatTime(time: Int): String {
        val min = time / 60
        val sec = time % 60
        return String.format(Locale.getDefault(), "%02d′%02d″", min, sec)
    }

    /**
     * Opens the music panel and disables the small next button while it is open. During play it
     * hides the tip and back buttons. After completion it hides the music button instead, and the
     * close button in the panel is used.
     */
    private fun openMusicPanel() {
        if (Tools.cantOnclik()) return
        findViewById<LinearLayoutCompat>(R.id.llMusic).also {
            it.visibility = View.VISIBLE
            it.animate().alpha(1f).setListener(null)
        }
        findViewById<AppCompatImageView>(R.id.ivNext).isClickable = false
        if (!completed && !finished) {
            hideTipViews()
            findViewById<AppCompatImageView>(R.id.ivBack).also {
                it.animate().alpha(0f)
            }
        } else {
            findViewById<AppCompatImageView>(R.id.ivMusic).also {
                it.animate().alpha(0f)
                it.isClickable = false
            }
        }
        musicPanelOpen = true
    }

    /**
     * Reverses openMusicPanel. The next button becomes clickable again only when the fade-out
     * ends. Like openMusicPanel, it returns early when Tools.cantOnclik() is true, leaving
     * musicPanelOpen unchanged.
     */
    private fun closeMusicPanel() {
        if (Tools.cantOnclik()) return
        findViewById<LinearLayoutCompat>(R.id.llMusic).animate().alpha(0f)
            .setListener(object : TJAnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<LinearLayoutCompat>(R.id.llMusic).visibility = View.INVISIBLE
                    findViewById<AppCompatImageView>(R.id.ivNext).isClickable = true
                }
            })
        if (!completed && !finished) {
            showTip()
            findViewById<AppCompatImageView>(R.id.ivBack).also {
                it.animate().alpha(1f)
            }
        } else {
            findViewById<AppCompatImageView>(R.id.ivMusic).also {
                it.visibility = View.VISIBLE
                it.animate().alpha(1f)
                it.isClickable = true
            }
        }
        musicPanelOpen = false
    }

    /**
     * Hides every result panel at alpha 0, then fades in the share area. When that fade ends, a
     * fresh or replayed play runs the completion Lottie and a random message. A level that was
     * already finished goes straight to showCompleteLayout.
     */
    private fun showCompleteUi() {
        if (finished) {
            findViewById<TextView>(R.id.ivRestart).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.ivRestart).visibility = View.GONE
        }
        findViewById<TextView>(R.id.ivRestart).alpha = 0f
        findViewById<AppCompatImageView>(R.id.ivNext).also {
            it.visibility = View.GONE
            it.alpha = 0f
        }
        findViewById<AppCompatImageView>(R.id.ivNextBig).also {
            it.visibility = View.GONE
            it.alpha = 0f
        }

        findViewById<ConstraintLayout>(R.id.conShare).visibility = View.INVISIBLE
        findViewById<View>(R.id.conLayoutShare).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.conShare).also {
            it.visibility = View.INVISIBLE
            it.alpha = 0f
        }

        findViewById<ConstraintLayout>(R.id.conDouble).also {
            it.visibility = View.INVISIBLE
            it.alpha = 0f
        }

        findViewById<LinearLayoutCompat>(R.id.llDoubleStar).also {
            it.visibility = View.INVISIBLE
            it.alpha = 0f
        }
        findViewById<LinearLayoutCompat>(R.id.llStar).also {
            it.visibility = View.INVISIBLE
            it.alpha = 0f
        }

        findViewById<View>(R.id.conLayoutContent).also {
            it.visibility = View.VISIBLE
            it.alpha = 0f
        }

        findViewById<View>(R.id.conLayoutShare).animate().alpha(1f)
            .setListener(object : TJAnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    if (!finished || replayed) {
                        findViewById<LottieAnimationView>(R.id.lottieView).playAnimation()
                        findViewById<LottieAnimationView>(R.id.lottieView).addAnimatorListener(
                            TipFadeOutListener(this@GameActivity))
                        // Math.random() * 5 truncated gives 0 to 4. 0 keeps complete1, and 1 to 4
                        // pick complete2 to complete5, so each message has a one-in-five chance.
                        val value1 = (Math.random() * 5).toInt()
                        var resId = R.string.complete1
                        when (value1) {
                            1 -> resId = R.string.complete2
                            2 -> resId = R.string.complete3
                            3 -> resId = R.string.complete4
                            4 -> resId = R.string.complete5
                        }
                        findViewById<TextView>(R.id.tvCompleteTip).also {
                            it.setText(resId)
                            it.animate().alpha(1f).setListener(SilentAnimatorListener())
                        }
                    } else {
                        showCompleteLayout()
                    }
                }
            })
    }

    /**
     * Used by replay. It hides the share area after its fade and clears the completion animation
     * and message, so the next completion starts from a blank state.
     */
    private fun hideShareLayout() {
        findViewById<View>(R.id.conLayoutShare).animate().alpha(0f)
            .setListener(object : TJAnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<View>(R.id.conLayoutShare).visibility = View.INVISIBLE
                    findViewById<LottieAnimationView>(R.id.lottieView).cancelAnimation()
                    findViewById<TextView>(R.id.tvCompleteTip).text = ""
                }
            })
    }


    // Hard levels reload the puzzle with the rotation fixed to the x axis as the hint.
    private fun showHelpStatic(activity: GameActivity) {
        val data = activity.decryptConfigAssets() ?: return
        val bgEnum: BgEnum = BgEnum.valueOf(AppConfigUtil.SETTING_BG_NAME.value<String>())
        val colorList: MutableList<Int> = ArrayList()
        val bgType: String
        when (bgEnum.type) {
            0 -> {
                colorList.add(bgEnum.startColor)
                colorList.add(bgEnum.endColor)
                bgType = "linear"
            }

            1 -> {
                colorList.add(bgEnum.startColor)
                colorList.add(bgEnum.centerColor)
                colorList.add(bgEnum.endColor)
                bgType = "linear"
            }

            2 -> {
                colorList.add(bgEnum.startColor)
                colorList.add(bgEnum.endColor)
                bgType = "radial"
            }

            else -> {
                colorList.add(bgEnum.startColor)
                colorList.add(bgEnum.endColor)
                bgType = "linear"
            }
        }
        // Only hard levels reach this path from showHelp, so these evaluate to 5.0 and 0.9. The
        // posted init uses the main thread, as the channel requires.
        val deviationAngle = if (activity.hard) DEVIATION_ANGLE else 3.0
        val completeFactor = if (activity.hard) COMPLETE_FACTOR else 1 - 0.02
        activity.handler.post {
            initHelpChannel(data, completeFactor, deviationAngle, bgType, colorList, activity)
        }
    }

    /**
     * Unlike the normal init, this sends "singleAngleComplete" false even on hard levels, and adds
     * "fixedAxis" set to "x".
     */
    private fun initHelpChannel(
        data: String,
        completeFactor: Double,
        deviationAngle: Double,
        bgType: String,
        colorList: MutableList<Int>,
        activity: GameActivity
    ) {
        val map = mapOf(
            "svg" to data,
            "complete" to false,
            "completeFactor" to completeFactor,
            "deviationAngle" to deviationAngle,
            "gradientType" to bgType,
            "bgColors" to colorList,
            "singleAngleComplete" to false,
            "centerAnchor" to CENTER_ANCHOR,
            "fixedAxis" to "x"
        )
        activity.channel.invokeMethod("init", map)
    }

    /**
     * Returns if the level is completed, or if there is neither a video ad nor VIP (&& binds
     * before ||). Otherwise the help button is repurposed as a skip button, and skipped is set
     * when its fade-in ends. The next help press then takes the skip path in tipClick.
     */
    private fun showHelpIfNeeded(n: GameActivity) {
        if (n.completed || !IxtafenAd.hasVideo(n) && !AppConfigUtil.IS_VIP.value<Boolean>()) return
        n.findViewById<AppCompatTextView>(R.id.tvHelp).also {

            it.animate().alpha(1f).setListener(object : TJAnimatorListener {

                override fun onAnimationEnd(animation: Animator) {
                    if (AppConfigUtil.IS_VIP.value<Boolean>()) {
                        n.findViewById<AppCompatTextView>(R.id.tvHelp)
                            .setBackgroundResource(R.drawable.ic_help_trip)
                    } else {
                        n.findViewById<AppCompatTextView>(R.id.tvHelp)
                            .setBackgroundResource(R.drawable.ic_help)
                    }
                    n.findViewById<AppCompatTextView>(R.id.tvHelp).also {
                        it.visibility = View.VISIBLE
                        it.setText(R.string.pk_game_skip)
                    }
                    n.skipped = true
                }
            })
        }

    }

    /**
     * Levels where a tip was already used, or that were finished before, get no tutorial.
     * Otherwise showTutorial runs after 5 s.
     */
    private fun scheduleTutorial() {
        if (!tipUsed && !finished) {
            handler.postDelayed({ showTutorial(this@GameActivity) }, 5 * 1000L)
        }
    }

    /**
     * Stops if the play has ended, a tip is showing, the activity is finishing, or the help button
     * has turned into skip. Otherwise the help button is shown. The full highlight overlay follows
     * only while IS_HELP_TUTORIAL_SHOW is true.
     */
    private fun showTutorial(activity: GameActivity) {
        if (activity.completed || activity.tipShown || activity.isFinishing || activity.skipped) {
            return
        }

        val tipNum = AppConfigUtil.Tools_Tip_Num.value<Int>()
        activity.findViewById<AppCompatTextView>(R.id.tvHelp).also {
            it.visibility = View.VISIBLE
        }
        // With tips left, the button gets ic_help_trip. With none, it gets ic_help_trip only while
        // the tutorial flag is set, and ic_help otherwise.
        if (tipNum <= 0) {
            if (!AppConfigUtil.IS_HELP_TUTORIAL_SHOW.value<Boolean>()) {
                activity.findViewById<AppCompatTextView>(R.id.tvHelp)
                    .setBackgroundResource(R.drawable.ic_help)
            } else {
                activity.findViewById<AppCompatTextView>(R.id.tvHelp)
                    .setBackgroundResource(R.drawable.ic_help_trip)
            }
        } else {

            activity.findViewById<AppCompatTextView>(R.id.tvHelp)
                .setBackgroundResource(R.drawable.ic_help_trip)
        }
        activity.findViewById<AppCompatTextView>(R.id.tvHelp).animate().alpha(1f)

        if (activity.completed) return
        if (!AppConfigUtil.IS_HELP_TUTORIAL_SHOW.value<Boolean>()) {
            return
        }
        if (activity.completed) return
        activity.findViewById<TutorialBgView>(R.id.tutorialBgView).also {
            it.visibility = View.VISIBLE
            it.alpha = 0F
        }
        activity.findViewById<TextView>(R.id.tvHelpContent).also {
            it.visibility = View.VISIBLE
            it.alpha = 0F
        }
        activity.findViewById<TutorialBgView>(R.id.tutorialBgView).animate().alpha(1f)
        activity.findViewById<TextView>(R.id.tvHelpContent).animate().alpha(1f)

        // The highlight rectangle is the help button's window bounds grown by 8 dp on every side.
        // With 8 dp = 24 px, a 60 × 40 button at (100, 200) gives (76, 176, 184, 264).
        val location = intArrayOf(0, 0)
        activity.findViewById<AppCompatTextView>(R.id.tvHelp).getLocationInWindow(location)
        val numberSize = Tools.dpToPx(8f)
        val left = location[0] - numberSize
        val top = location[1] - numberSize
        val right = left + activity.findViewById<AppCompatTextView>(R.id.tvHelp).width + 2 * numberSize
        val bottom = top + activity.findViewById<AppCompatTextView>(R.id.tvHelp).height + 2 * numberSize

        activity.findViewById<TutorialBgView>(R.id.tutorialBgView).rectF.set(left, top, right, bottom)

        activity.findViewById<LottieAnimationView>(R.id.helpTutorialLottieView).also {
            it.visibility = View.VISIBLE
            it.alpha = 0f
            it.animate().alpha(1f)
            it.playAnimation()
        }
        activity.findViewById<TextView>(R.id.tvSkip).also {
            it.visibility = View.VISIBLE
            it.alpha = 1f
        }
        IxtafenAd.hideBanner(activity)
    }

    /**
     * Scales an earned star in and plays its Lottie when the scale finishes. The matching sound is
     * chosen on a ThreadUtil thread.
     */
    private fun animateStarIn(n: LottieAnimationView, activity: GameActivity, i: Int) {
        n.visibility = View.VISIBLE
        n.animate().scaleY(1f).scaleX(1f).alpha(1f).setListener(object : TJAnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                n.playAnimation()
            }
        })
        ThreadUtil.execute { activity.playStarSound(i) }
    }

    /**
     * The last star in the row gets star_share_2 and the others get star_share_1. That is index 4
     * in the five-star layout and index 2 in the three-star layout, so the different sound plays
     * only for a full score.
     */
    private fun playStarSound(i: Int) {
        if (AppConfigUtil.SETTING_SOUND_SWITCH.value<Boolean>()) {
            if (hard || level == 1 || level == 10) {
                if (i == 4) {
                    soundPoolUtil.loadSound(R.raw.star_share_2)
                } else {
                    soundPoolUtil.loadSound(R.raw.star_share_1)
                }
            } else {
                if (i == 2) {
                    soundPoolUtil.loadSound(R.raw.star_share_2)
                } else {
                    soundPoolUtil.loadSound(R.raw.star_share_1)
                }
            }
        }
    }

    /**
     * Puts the view at scale 0 and alpha 0, and rewinds its Lottie, before scheduling the silent
     * scale-in at 180 ms × i.
     */
    private fun animateStarDelayed(view: LottieAnimationView, i: Int) {
        view.visibility = View.VISIBLE
        view.progress = 0f
        view.scaleX = 0f
        view.scaleY = 0f
        view.alpha = 0f
        handler.postDelayed({ playStarScaleIn(view) }, 180L * i)
    }

    /**
     * Does nothing for a finished level that is not being replayed. Otherwise it schedules
     * animateStarIn at 280 ms × i, for example 560 ms for i = 2.
     */
    private fun showStarDelayed(view: LottieAnimationView, i: Int) {
        if (this@GameActivity.finished && !replayed) return
        val delay = 280L * i
        view.scaleX = 0f
        view.scaleY = 0f
        view.alpha = 0f
        handler.postDelayed({ animateStarIn(view, this@GameActivity, i) }, delay)
    }

    /**
     * b is true from the help button and false from the tip button. A skipped level reached from
     * help completes at once for VIP, or after a "level_skip" video. In every other case, a tip
     * already paid for in this level is shown for free. Otherwise one stored tip is spent, and
     * when none are left the video/VIP dialog appears.
     */
    private fun tipClick(b: Boolean) {
        if (skipped && b) {
            if (AppConfigUtil.IS_VIP.value<Boolean>()) {
                handler.post(Runnable { notifyCompleteChannel(this@GameActivity) })
            } else if (IxtafenAd.hasVideo(this)) {
                IxtafenAd.showVideo(
                    this,
                    "level_skip"
                ) { info, isSuccess ->
                    onLevelSkipVideo(
                        this@GameActivity,
                        info,
                        isSuccess
                    )
                }
            }
            return
        }

        if (!tipShown) {
            if (tipUsed) {
                showHelp()
            } else {
                // Spends one tip and updates the label. For example, 1 tip becomes 0 and the label
                // shows "AD". The level is then marked as tip-used in LevelStore and in the
                // activity result.
                if (AppConfigUtil.Tools_Tip_Num.value<Int>() > 0) {
                    AppConfigUtil.Tools_Tip_Num.also {
                        it.value(it.value<Int>() - 1)
                    }

                    if (AppConfigUtil.Tools_Tip_Num.value<Int>() > 0) {
                        findViewById<ImageTipView>(R.id.tvTip).text = AppConfigUtil.Tools_Tip_Num.value<Int>().toString()
                    } else {
                        findViewById<ImageTipView>(R.id.tvTip).text = "AD"
                    }

                    showHelp()
                    LevelStore.setTipUsed(code, true)
                    setResultCode()
                    tipUsed = true
                } else {
                    // The video option plays "get_level_tips" if an ad is loaded and otherwise
                    // shows noVideoDialog. The VIP option opens ShopActivity. VIP users see
                    // different content and button text.
                    videoTwoTipDialog.setOnTJDialogListener(object : OnTJDialogListener{
                        override fun onTJClick(view: View) :Int {
                            when(view.id){
                                R.id.llVideo->{
                                    if (IxtafenAd.hasVideo(this@GameActivity)) {
                                        IxtafenAd.showVideo(this@GameActivity, "get_level_tips") { info, isSuccess ->
                                            onTipVideoResult(
                                                b,
                                                this@GameActivity,
                                                info,
                                                isSuccess
                                            )
                                        }
                                    } else {
                                        noVideoDialog.show()
                                    }
                                }
                                R.id.llVip->{
                                    startActivity(ShopActivity::class.java)
                                }
                            }
                            return 0
                        }

                    })
                    if(AppConfigUtil.IS_VIP.value<Boolean>()){
                        videoTwoTipDialog.showWithPrice(
                            R.string.video_two_tip_tip,
                            R.string.video_two_tip_tip_content2,
                            R.string.video_two_tip_tip_bt2,
                        )
                    }else{
                        videoTwoTipDialog.showWithPrice(
                            R.string.video_two_tip_tip,
                            R.string.video_two_tip_tip_content,
                            R.string.buy_vip,
                        )
                    }
                }
            }
        }
    }

    /**
     * Used by the skip paths to end the level through Flutter. Flutter is then the source of
     * "didComplete".
     */
    private fun notifyCompleteChannel(activity: GameActivity) {
        activity.channel.invokeMethod("complete", null)
    }

    /**
     * Called with the result of the skip video. It completes the level only when the video
     * succeeded.
     */
    private fun onLevelSkipVideo(activity: GameActivity, info: AdInfo, isSuccess: Boolean) {
        if (isSuccess) {
            activity.handler.post(Runnable { notifyCompleteChannel(activity) })
        }
    }

    /**
     * On success it logs which button led here, marks the tip as used persistently, then on the
     * main thread shows the hint, records the result and shows an OK/cancel dialog whose actions
     * do nothing.
     */
    private fun onTipVideoResult(b: Boolean, activity: GameActivity, info: AdInfo, isSuccess: Boolean) {
        if (isSuccess) {
            if (b) {
                AdjustUtil.logToken(AdjustUtil.Token.GAME_TIP_BOTTOM)
            } else {
                AdjustUtil.logToken(AdjustUtil.Token.TIP_BUY_VIDEO)
            }
            LevelStore.setTipUsed(activity.code,true)
            activity.handler.post {
                activity.showHelp()
                activity.tipUsed = true
                activity.setResultCode()
                activity.inAppDialogUtil.showOkCancelDialog(
                    { },
                    { }
                )
            }
        }
    }

    /**
     * ShareUtil's callbacks for this screen. They provide the share buttons and the file to share,
     * and report success, failure and permission outcomes.
     */
    inner class ShareCallback: ShareUtil.ShareListener{
        override fun onShareSuccess(tag: ShareUtil.Companion.TagShareEnum) {
            when (tag) {
                ShareUtil.Companion.TagShareEnum.INSTAGRAM -> {
                    AdjustUtil.logToken(AdjustUtil.Token.SHARE_INS)
                }
                ShareUtil.Companion.TagShareEnum.ORDER -> {
                    AdjustUtil.logToken(AdjustUtil.Token.SHARE_ORDER)
                }
                else -> {
                }
            }
            EventTracker.logEvent(
                getActivity(), "res_share_num", mapOf(
                    "name" to code,
                    "type" to tag.name
                )
            )
        }

        override fun onShareFail(tag: ShareUtil.Companion.TagShareEnum) {
            if (tag == ShareUtil.Companion.TagShareEnum.INSTAGRAM) {
                Tools.showToast(getString(R.string.toast_share_instagram_not_install))
            }
        }

        override fun onFileNotFind(path: String) {
            //doNothing
        }

        override fun onSaved(id: Int, path: String) {
            Tools.showToast(getString(R.string.save_local_success))
            EventTracker.logEvent(
                getActivity(), "res_share_num", mapOf(
                    "name" to code,
                    "type" to ShareUtil.Companion.TagShareEnum.LOCAL.name
                )
            )
        }

        /**
         * File preparation runs on a ThreadUtil thread. successful is called later on the main
         * handler, and only when a valid snapshot existed.
         */
        override fun prepareFile(
            tagShareEnum: ShareUtil.Companion.TagShareEnum,
            successful: (isSave: Int, path: String) -> Unit
        ) {
            ThreadUtil.execute {
                shareBitmapAsync(
                    this@GameActivity, tagShareEnum, successful
                )
            }
        }

        /**
         * Decodes the completion snapshot and makes a mutable ARGB_8888 copy. It writes
         * share/<code>.png after deleting any old file: VIP gets the background drawn behind the
         * picture, and others get the watermark. The callback receives 0 and the path. A missing
         * or unreadable snapshot requests a new one instead, and the callback is not called.
         */
        private fun shareBitmapAsync(
            activity: GameActivity,
            tag: ShareUtil.Companion.TagShareEnum,
            function: (Int, String) -> Unit
        ) {
            val path = activity.getSnapshotFilePath()
            if (ImageUtil.isOk(path)) {
                val bitmap = BitmapFactory.decodeFile(path)
                if (ImageUtil.isOk(bitmap)) {
                    val bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                    val watermark = BitmapFactory.decodeResource(
                        BaseApplication.getContext().resources,
                        R.drawable.img_watermark
                    )
                    val savePath: String
                    if (tag == ShareUtil.Companion.TagShareEnum.LOCAL) {
                        savePath = PathUtil.getSharePath() + activity.code + ".png"
                        FileUtil.delFileIfExists(savePath)
                        if (AppConfigUtil.IS_VIP.value<Boolean>()) {
                            drawWithBackground(bitmapCopy, savePath)
                        } else {
                            ImageUtil.saveBitmap(WatermarkUtil.addWatermark(bitmapCopy, watermark), savePath)
                        }
                    } else {
                        savePath = PathUtil.getSharePath() + activity.code + ".png"
                        FileUtil.delFileIfExists(savePath)
                        if (AppConfigUtil.IS_VIP.value<Boolean>()) {
                            drawWithBackground(bitmapCopy, savePath)
                        } else {
                            ImageUtil.saveBitmap(WatermarkUtil.addWatermark(bitmapCopy, watermark), savePath)
                        }
                    }
                    activity.handler.post { function(0, savePath) }
                } else {
                    activity.handler.post { requestShareSnapshot(activity) }
                }
            } else {
                activity.handler.post { requestShareSnapshot(activity) }
            }
        }

        /**
         * Requests the full-size completion snapshot at min(screen width, 1080) px, the same size
         * used by sendCompleteSnapshots.
         */
        private fun requestShareSnapshot(activity: GameActivity) {
            val min = DeviceUtil.getScreenWidth().coerceAtMost(1080)
            val snapMap = mapOf("path" to activity.getSnapshotFilePath(), "width" to min, "height" to min)
            activity.channel.invokeMethod("snapshot", snapMap)
        }

        // VIP shares get the selected background drawn behind the picture instead of a watermark.
        private fun drawWithBackground(bitmap: Bitmap, path: String) {
            val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            val rectF = RectF()
            val paint = Paint()
            val bgName = AppConfigUtil.SETTING_BG_NAME.value<String>()
            paint.shader = PolygonChooseImageView.createShader(bgName, bitmap.width, bitmap.height)
            rectF.set(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
            // The background rectangle is drawn first so the picture is laid on top and its
            // transparent areas show the gradient.
            canvas.drawRect(rectF, paint)
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            ImageUtil.saveBitmap(result, path)
        }

        /**
         * Authority string for shared file URIs, made from the package name plus ".app.provider".
         */
        override fun getAuthority(): String {
            return context.packageName + ".app.provider"
        }

        override fun getTip(tagShareEnum: ShareUtil.Companion.TagShareEnum): String {
            return getString(R.string.share_tip)
        }

        /**
         * Shows one of the Instagram or order share buttons depending on
         * ShareConfig.isOrderShare(), and hides save-to-local for one distribution channel value.
         * Tags without a button return null.
         */
        override fun getShareView(tagShareEnum: ShareUtil.Companion.TagShareEnum): View? {
            if (ShareConfig.isOrderShare()) {
                findViewById<AppCompatImageView>(R.id.ivShareIns).visibility = View.GONE
            } else {
                findViewById<AppCompatImageView>(R.id.ivShareOrder).visibility = View.GONE
            }
            if(EyewindSdk2.getChannel() == "_233"){
                findViewById<AppCompatImageView>(R.id.ivSaveLocal).visibility = View.GONE
            }
            return when (tagShareEnum) {
                ShareUtil.Companion.TagShareEnum.INSTAGRAM -> findViewById<AppCompatImageView>(R.id.ivShareIns)
                ShareUtil.Companion.TagShareEnum.ORDER -> findViewById<AppCompatImageView>(R.id.ivShareOrder)
                ShareUtil.Companion.TagShareEnum.LOCAL -> findViewById<AppCompatImageView>(R.id.ivSaveLocal)
                else -> null
            }
        }

        override fun isShareEnabled(tagShareEnum: ShareUtil.Companion.TagShareEnum): Boolean {
            return true
        }

        override fun onPermissionGranted() {
            //doNothing
        }

        /**
         * The snackbar action opens this app's system details settings in a new task, so the user
         * can grant the permission there.
         */
        override fun onPermissionDenied() {
            Snackbar.make(
                findViewById<ConstraintLayout>(R.id.conLayout),
                getString(R.string.shape_permissions_tip),
                Snackbar.LENGTH_LONG
            ).setAction(getString(R.string.shape_setting)) { view ->
                openAppSettings(
                    this@GameActivity,
                    view
                )
            }.show()
        }

        private fun openAppSettings(activity: GameActivity, view: View) {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", activity.packageName, null)
            activity.startActivity(intent)
        }

        /**
         * The rationale snackbar's action has an empty handler. Tapping it only dismisses the
         * snackbar.
         */
        override fun onPermissionRationale() {
            Snackbar.make(
                findViewById<ConstraintLayout>(R.id.conLayout),
                getString(R.string.share_permissions_tip_2),
                Snackbar.LENGTH_LONG
            ).setAction(getString(R.string.share_setting_2)) { }.show()
        }

    }

    /**
     * Background list clicks. Unlocked or already purchased backgrounds apply at once. Locked ones
     * play the "unlock_bg" video, and on success the purchase is remembered in Prefs under
     * app_bg_buy_his_ plus the enum name.
     */
    inner class BgItemClickListener: BaseRecyclerAdapter.OnItemClickListener<GameBgAdapter.Holder,BgEnum>{
        /**
         * Stores the choice, then sends "changeBackground" with the same gradient mapping as init.
         * For example, type 1 sends three colours as "linear", and type 2 sends two colours as
         * "radial". The puzzle is not re-initialised.
         */
        private fun selectBg(BgEnum: BgEnum) {
            AppConfigUtil.SETTING_BG_NAME.value(BgEnum.name)
            val colorList: MutableList<Int> = ArrayList()
            var type = "linear"
            when (BgEnum.type) {
                0 -> {
                    colorList.add(BgEnum.startColor)
                    colorList.add(BgEnum.endColor)
                }

                1 -> {
                    colorList.add(BgEnum.startColor)
                    colorList.add(BgEnum.centerColor)
                    colorList.add(BgEnum.endColor)
                }

                2 -> {
                    type = "radial"
                    colorList.add(BgEnum.startColor)
                    colorList.add(BgEnum.endColor)
                }

                else -> {
                    colorList.add(BgEnum.startColor)
                    colorList.add(BgEnum.endColor)
                }
            }
            val map = mapOf("gradientType" to type, "bgColors" to colorList)

            channel.invokeMethod("changeBackground", map)
            bgAdapter.notifyDataSetChanged()
        }


        /**
         * Applies the background only after a successful video. A failed or cancelled video
         * changes nothing.
         */
        private fun buyBgCallback(info: BgEnum, adInfo: AdInfo, isSuccess: Boolean) {
            if (isSuccess) {
                GameLogger.logUnlock("bg",info.name)
                Prefs.putBoolean("app_bg_buy_his_" + info.name, true)
                selectBg(info)
            }
        }

        override fun onItemClick(holder: GameBgAdapter.Holder, info: BgEnum, position: Int) {
            if (Tools.cantOnclik()) return
            EventTracker.logEvent(this@GameActivity, "setting_bg_id", mapOf(
                "name" to info.name,
                "position" to position.toString()
            ))

            if (Prefs.getBoolean("app_bg_buy_his_" + info.name, false) || !info.isLock) {
                selectBg(info)
            } else {
                IxtafenAd.showVideo(
                    this@GameActivity,
                    "unlock_bg"
                ) { adInfo, isSuccess ->
                    buyBgCallback(
                        info,
                        adInfo,
                        isSuccess
                    )
                }
            }
        }
    }

    /**
     * Music list clicks, following the same unlock rule as backgrounds. Purchases are stored under
     * app_music_buy_his_ plus the enum name, and the video placement is "unlock_bgm".
     */
    inner class MusicItemClickListener: BaseRecyclerAdapter.OnItemClickListener<MusicAdapter.Holder,MusicEnum>{
        /**
         * Selecting a track also turns music on and checks the switch. The track starts playing
         * 1000 ms later on a ThreadUtil thread.
         */
        private fun selectMusic(info: MusicEnum) {
            AppConfigUtil.SETTING_MUSIC_SWITCH.value(true)
            AppConfigUtil.SETTING_MUSIC_ID.value(info.musicResId)
            handler.postDelayed(Runnable { playMusicDelayed(info) }, 1000L)
            findViewById<Switch>(R.id.switchView).isChecked = true
            musicAdapter.notifyDataSetChanged()
        }

        private fun playMusicDelayed(info: MusicEnum) {
            ThreadUtil.execute { playMusicInner(info) }
        }

        private fun playMusicInner(info: MusicEnum) {
            val context = BaseApplication.getContext()
            MusicPlayer.create(context,info.musicResId).play()
        }

        /**
         * The track is unlocked and selected only when the video succeeded.
         */
        private fun buyMusicCallback(info: MusicEnum, adInfo: AdInfo, isSuccess: Boolean) {
            if (isSuccess) {
                GameLogger.logUnlock("bgm",info.name)
                Prefs.putBoolean("app_music_buy_his_" + info.name, true)
                selectMusic(info)
            }
        }

        override fun onItemClick(holder: MusicAdapter.Holder, info: MusicEnum, position: Int) {
            if (Tools.cantOnclik()) return

            EventTracker.logEvent(this@GameActivity, "setting_music_id", mapOf(
                "id" to info.musicResId.toString(),
                "position" to position.toString()
            ))

            if (Prefs.getBoolean("app_music_buy_his_" + info.name, false)||!info.isLock) {
                selectMusic(info)
            } else {
                IxtafenAd.showVideo(
                    this@GameActivity,
                    "unlock_bgm"
                ) { adInfo, isSuccess ->
                    buyMusicCallback(
                        info,
                        adInfo,
                        isSuccess
                    )
                }
            }
        }
    }

}
