/*
 * Runs a timed online puzzle race between the local player and robot opponents, with each level
 * drawn in an embedded Flutter view. onLoadData builds the players and starts a background thread
 * that downloads avatars one at a time. Each avatar's reveal animation counts down a shared latch,
 * and when the last one finishes, hideDecoration removes the matching screen and starts the 3-2-1
 * CountdownTask. When the countdown ends, GameTimerTask and the robot start. Levels are picked by
 * pickRandomName, read and decrypted by readAssetConfig, and sent to Flutter, which reports
 * progress back through FlutterMessageHandler. The networkErrorShown flag is written from
 * background threads and read by the timers, and once it is set it halts play and leads to exit
 * when the dialog is dismissed.
 */
package com.ixtafen.order.poly360.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.order.poly360.R
import com.ixtafen.order.poly360.base.AppActivity
import com.ixtafen.order.poly360.dialog.NetworkErrorDialog
import com.ixtafen.order.poly360.dialog.StarTipDialog
import com.ixtafen.order.poly360.ui.LineRotateView
import com.ixtafen.order.poly360.ui.PkOnLineCompleteLayout
import com.ixtafen.order.poly360.ui.ProgressImageView
import com.ixtafen.order.poly360.ui.RankingLayout
import com.ixtafen.order.poly360.utils.AdjustUtil
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.ixtafen.order.poly360.utils.ErrorUtil
import com.ixtafen.order.poly360.utils.MusicPlayer
import com.ixtafen.order.poly360.utils.PathUtil
import com.ixtafen.order.poly360.utils.PolyFlutterView
import com.ixtafen.order.poly360.utils.SoundPlayer
import com.ixtafen.order.poly360.utils.pk.PkRobot
import com.ixtafen.order.poly360.utils.pk.Player
import com.ixtafen.order.poly360.utils.pk.PlayerBuilder
import com.ixtafen.order.poly360.utils.setEndAction
import com.ixtafen.policy.util.PolicyHttpUtil
import com.cyvanix.framework.base.BaseActivity
import com.cyvanix.framework.listener.OnTJDialogListener
import com.cyvanix.framework.listener.TJAnimatorListener
import com.cyvanix.framework.utils.BaseTimerTask
import com.cyvanix.framework.utils.CloseUtil
import com.cyvanix.framework.utils.ImageDownloader
import com.umeng.analytics.MobclickAgent
import crypto.AesCipher
import crypto.AesDecryptor
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener
import io.flutter.view.FlutterView
import dao.ResDao
import analytics.StatsLogger
import util.ThreadUtil
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.CountDownLatch
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * Also listens for Flutter UI display so the first level can be sent once the Flutter surface is
 * showing.
 */
class PKOnLineGameActivity : AppActivity(),FlutterUiDisplayListener {
    companion object {
        /**
         * The time limit travels as the "sec" extra; onInitValues reads it back and falls back to
         * 90 when it is absent.
         */
        fun start(activity: BaseActivity, sec: Int, requestCode: Int) {
            activity.startActivityForResult(
                PKOnLineGameActivity::class.java, requestCode, arrayOf("sec"), sec
            )
        }
    }

    /**
     * Assigned in onInitView; FirstFrameListener and sendFlutterData read it, so they must not run
     * before that, or the lateinit access throws.
     */
    private lateinit var flutterViewUtil: PolyFlutterView

    /**
     * Replaced by the "sec" extra in onInitValues; remainingSeconds is decremented once per
     * GameTimerTask tick, inside a block posted to the main thread.
     */
    private var totalSeconds = 30
    private var remainingSeconds = totalSeconds
    /**
     * Number of levels the local player has finished; recordWin increments it and shows it in
     * tvGameComplete.
     */
    private var completedCount = 0
    /**
     * Remaining level skips; the skill button spends one per click and hides itself when this
     * reaches 0.
     */
    private var skillCount = 3
    /**
     * Collects one entry per finished level in recordWin and is uploaded once in showComplete.
     */
    private val pkResult = PkResult()

    /**
     * Set once when the countdown ends and never reset, so recordWin measures time from game start
     * rather than from the start of each level.
     */
    private var startTime = 0L
    private val players = ArrayList<Player>()

    /**
     * Being lazy, it reads totalSeconds on first access, so the duration it gets depends on
     * whether onInitValues has already run by then.
     */
    private val aiPlayerUtil: PkRobot by lazy {
        PkRobot(totalSeconds * 1000L)
    }
    private val soundPoolUtil: SoundPlayer by lazy {
        SoundPlayer(this)
    }
    private val starTipsDialog: StarTipDialog by lazy {
        StarTipDialog(this)
    }
    private val imageDownloader: ImageDownloader by lazy {
        ImageDownloader.getInstance()
    }

    /**
     * True once the countdown ends. exitGame applies its star deduction only while this is false,
     * and onBackPressed asks for confirmation only while it is true.
     */
    private var gameStarted = false
    private var countdownFinished = false
    private val countDownTimer = CountdownTask()
    private val gameTimer = GameTimerTask()

    /**
     * Sends the first level on the first Flutter frame; the onFirst guard makes repeated callbacks
     * harmless. onFlutterUiDisplayed has its own separate guard.
     */
    private inner class FirstFrameListener : FlutterView.FirstFrameListener {
        private var onFirst = true
        override fun onFirstFrame() {
            if ( onFirst ) {
                onFirst = false
                sendFlutterData(flutterViewUtil, playerColors)
            }
        }
    }

    /**
     * Holds exactly five avatar slots, and loadImagesAndStart, animateHeadIn and animateHeadReveal
     * index them by player position, so the player list must not exceed five.
     */
    private val matchingImageArray: Array<ProgressImageView> by lazy {
        findViewById<View>(R.id.matchingLayout).run {
            arrayOf<ProgressImageView>(
                findViewById(R.id.ivMatching1),
                findViewById(R.id.ivMatching2),
                findViewById(R.id.ivMatching3),
                findViewById(R.id.ivMatching4),
                findViewById(R.id.ivMatching5)
            )
        }
    }
    /**
     * Drives the decoration's up-and-down motion after its entrance; it is cancelled in
     * hideDecoration and onDestroy.
     */
    private val progressAnimator = ValueAnimator.ofFloat(0f, 1.0f)
    /**
     * Codes of levels already handed to Flutter, in order; recordWin treats the last entry as the
     * level just solved.
     */
    private val playerNames = ArrayList<String>()
    /**
     * Pool of candidate level codes; every entry of playerNames was picked from here.
     */
    private val selectedNames = ArrayList<String>()
    private val netWorkDialog: NetworkErrorDialog by lazy {
        NetworkErrorDialog(this)
    }

    // Flag to indicate first frame – show flutter game when frame is ready
    private var flutterPending = true

    // Gradient colors sent with each level
    private val playerColors = listOf(0xFF6A4CBC.toInt(), 0xFF2C1B58.toInt())

    // ── Network error guard ─────────────────────────────────────
    private var completed = false

    /**
     * Once set, it is never cleared. It stops GameTimerTask, makes hideDecoration do nothing, and
     * breaks the avatar-download loop.
     */
    var networkErrorShown = false
    /**
     * Set inside the background task, not before it is scheduled, and checked by checkNetworkAsync
     * to avoid stacking checks.
     */
    private var checkingNetwork = false

    /**
     * Called once from onInitView and again on every GameTimerTask tick.
     */
    private fun checkNetworkAsync() {
        if (networkErrorShown || checkingNetwork) return
        ThreadUtil.runInBackground { checkNetworkInBackground() }
    }

    /**
     * Runs off the main thread; the dialog is posted to the handler because views must be touched
     * on the main thread.
     */
    private fun checkNetworkInBackground() {
        checkingNetwork = true
        if (!checkPolicy(context) && !networkErrorShown) {
            networkErrorShown = true
            handler.post { showNetworkDialog() }
        }
        checkingNetwork = false
    }

    /**
     * Skips the dialog while the activity is finishing, because showing a dialog on a closing
     * window would fail.
     */
    private fun showNetworkDialog() {
        if (!isFinishing) {
            netWorkDialog.show()
        }
    }

    /**
     * Marks the game completed so onBackPressed exits without asking. It uploads the results,
     * fades the completion layout in and only then passes it a copy of the ranking data. The
     * logged time is the elapsed seconds, for example 30 - 0 = 30 at a natural end.
     */
    private fun showComplete() {
        completed = true
        pkResult.upload()
        val completeLayout = findViewById<PkOnLineCompleteLayout>(R.id.completeLayout)
        completeLayout.visibility = View.VISIBLE
        completeLayout.alpha = 0f
        completeLayout.animate().alpha(1f).setEndAction {
            completeLayout.showResult(findViewById<RankingLayout>(R.id.rankingLayout).data.toMutableList())
        }
        StatsLogger.logGame(false, false, totalSeconds - remainingSeconds, "normal")
        completeLayout.onCompleteLayoutListener = object : PkOnLineCompleteLayout.OnCompleteLayoutListener {
            override fun onComplete() {
                if (AppConfigUtil.SETTING_SOUND_SWITCH.value()) {
                    // Plays the click sound before leaving, if sound is enabled.
                    soundPoolUtil.loadSound(R.raw.click)
                }
                exitGame()
            }
        }
    }

    /**
     * Restarts the menu music, applies the early-exit deduction, and finishes with RESULT_OK on
     * every exit path.
     */
    private fun exitGame() {
        if (AppConfigUtil.SETTING_MUSIC_SWITCH.value()) {
            MusicPlayer.create(this, AppConfigUtil.SETTING_MUSIC_ID.getValue()).play()
        }

        if (!gameStarted) {
            // Takes 20 from the stored GAME_STAR_USER value when leaving before the countdown has
            // ended, for example from the matching screen's close button.
            AppConfigUtil.GAME_STAR_USER.value(AppConfigUtil.GAME_STAR_USER.value<Int>() - 20)
        }
        finish(Activity.RESULT_OK)
    }

    /**
     * Called when Flutter reports a solved level. It reads entry 0's rank before increaseScore(0)
     * runs, so the recorded rank is the one held before this win.
     */
    private fun recordWin() {
        completedCount++
        findViewById<TextView>(R.id.tvGameComplete).text = completedCount.toString()
        val usedTime = System.currentTimeMillis() - startTime
        pkResult.addResult(
            usedTime,
            playerNames[playerNames.size - 1],
            findViewById<RankingLayout>(R.id.rankingLayout).data[0].rank
        )
        findViewById<RankingLayout>(R.id.rankingLayout).increaseScore(0)
    }

    /**
     * During play, it asks for confirmation through the star tip dialog and exits only on the
     * continue button; otherwise it exits at once.
     */
    override fun onBackPressed() {
        if (gameStarted && !completed) {
            starTipsDialog.setOnTJDialogListener(object : OnTJDialogListener {
                override fun onBtContinueClick(view: View) {
                    StatsLogger.logNetworkError(totalSeconds - remainingSeconds)
                    exitGame()
                }
            })
            starTipsDialog.setTitleAndContentRes(
                R.string.pk_exit_tip, R.string.pk_exit_tip_content
            )
            starTipsDialog.show()
        } else {
            exitGame()
        }
    }

    /**
     * Stops both timer tasks, the robot, the sound pool and the bobbing animation so nothing keeps
     * firing into a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        gameTimer.stopTimer()
        countDownTimer.stopTimer()
        aiPlayerUtil.stop()
        soundPoolUtil.release()
        progressAnimator.cancel()
    }

    /**
     * Shows 3, 2 and 1 at one-second intervals. Ticks at 0 s, 1 s and 2 s post the three images,
     * and the tick at 3 s sees 0 and starts the game.
     */
    inner class CountdownTask : BaseTimerTask() {
        private var countDownNumber = 3
        private var numberImage: ImageView? = null
        fun getNumberImage(): ImageView? {
            return numberImage
        }

        /**
         * Resets the number to 3, so calling this again restarts the countdown from the beginning.
         */
        fun startCountdown(imageView: ImageView) {
            countDownNumber = 3
            numberImage = imageView
            super.startTimer(0, 1000)
        }

        /**
         * Runs on the timer thread, but the decrement happens inside the posted block on the main
         * thread; the one-second spacing lets each post run before the next check.
         */
        override fun run() {
            if (countDownNumber <= 0) { // Countdown finished
                stopTimer()
                handler.post { startGameFromCountdown() }
                return
            }
            handler.post {
                when (countDownNumber) {
                    3 -> {
                        if (AppConfigUtil.SETTING_SOUND_SWITCH.getValue()) {
                            soundPoolUtil.loadSound(R.raw.pk_time_3_2)
                        }
                        showNumberAnim(numberImage)
                        numberImage?.setImageResource(R.drawable.img_number3)
                    }

                    2 -> {
                        if (AppConfigUtil.SETTING_SOUND_SWITCH.getValue()) {
                            soundPoolUtil.loadSound(R.raw.pk_time_3_2)
                        }
                        showNumberAnim(numberImage)
                        numberImage?.setImageResource(R.drawable.img_number2)
                    }

                    1 -> {
                        if (AppConfigUtil.SETTING_SOUND_SWITCH.getValue()) {
                            soundPoolUtil.loadSound(R.raw.pk_time_3_1)
                        }
                        showNumberAnim(numberImage)
                        numberImage?.setImageResource(R.drawable.img_number1)
                    }
                }
                countDownNumber--
            }
        }

        /**
         * Runs on the main thread. It fades the number out, then hides it and clears frameNumberBg
         * so that layer no longer takes clicks, and starts the game clock with no delay and the
         * robot at the same moment.
         */
        private fun startGameFromCountdown() {
            gameStarted = true
            val imgNum = numberImage
            if (imgNum != null) {
                imgNum.animate().alpha(0f).setListener(object : TJAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        val view = getNumberImage()
                        if (view != null) {
                            view.visibility = View.GONE
                        }
                        (findViewById<FrameLayout>(R.id.frameNumberBg)).isClickable = false
                        (findViewById<FrameLayout>(R.id.frameNumberBg)).isFocusable = false
                        (findViewById<FrameLayout>(R.id.frameNumberBg)).removeAllViews()
                    }
                })
                hideCenterTitle()
            }
            (findViewById<FrameLayout>(R.id.frameNumberBg)).animate().alpha(0f)
            startTime = System.currentTimeMillis()
            gameTimer.startTimer(0, 1000)
            aiPlayerUtil.start()
            countdownFinished = true
            findViewById<RankingLayout>(R.id.rankingLayout).scheduleEntranceAnimation()
        }

        /**
         * Each number drops in from triple scale while fading in; action runs at the end and
         * defaults to doing nothing.
         */
        private fun showNumberAnim(view: ImageView?, action: Action = {}) {
            if (view == null) return
            view.scaleX = 3f
            view.scaleY = 3f
            view.alpha = 0f
            view.animate().scaleX(1f).scaleY(1f).alpha(1f).setListener(
                object : TJAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        action()
                    }
                }
            )
        }

        private fun hideCenterTitle() {
            findViewById<LinearLayoutCompat>(R.id.rlCenterTitle).animate().alpha(0f)
        }
    }

    /**
     * Each tick first triggers a network check. While time remains, it shows the current value and
     * then decrements it, playing a warning sound at 6. With 30 seconds, 00'30'' shows first, and
     * the 31st tick shows 00'00'', calls showComplete and stops.
     */
    inner class GameTimerTask : BaseTimerTask() {
        override fun run() {
            checkNetworkAsync()
            if (!networkErrorShown) {
                if (remainingSeconds > 0) {
                    handler.post {
                        val timeStr = formatSeconds(remainingSeconds)
                        findViewById<TextView>(R.id.tvGameTime).text = timeStr
                        if (remainingSeconds == 6) {
                            if (AppConfigUtil.SETTING_SOUND_SWITCH.getValue()) {
                                soundPoolUtil.loadSound(R.raw.pk_time_6)
                            }
                        }
                        remainingSeconds--
                    }

                } else {
                    handler.post {
                        val timeStr = formatSeconds(remainingSeconds)
                        findViewById<TextView>(R.id.tvGameTime).text = timeStr
                        showComplete()
                    }

                    stopTimer()
                }
            } else {
                // On a network error the timer stops without completing the game; the dialog's
                // dismiss listener handles the exit.
                stopTimer()
            }
        }
    }

    /**
     * Copies the time limit into the countdown state and the result record, so all three agree.
     */
    override fun onInitValues(bundle: Bundle?) {
        super.onInitValues(bundle)
        val sec = intent.getIntExtra("sec", 90)
        totalSeconds = sec
        remainingSeconds = sec
        pkResult.timeBase = sec
    }

    override fun onInitView() {
        setContentView(R.layout.pk_online_game_activity_layout)
        // 初始化Flutter引擎
        flutterViewUtil = PolyFlutterView(this, R.id.frameLayout, 0.0)
        flutterViewUtil.setFirstFrameListener(FirstFrameListener())
        flutterViewUtil.setHandler(FlutterMessageHandler())
        // 初始化UI
        findViewById<TextView>(R.id.tvGameTime).text = formatSeconds(remainingSeconds)
        findViewById<TextView>(R.id.tvTitle).text = String.format(
            Locale.getDefault(), getString(R.string.game_index_pk_d_secs), totalSeconds
        )
        findViewById<TextView>(R.id.tvSkill).text = skillCount.toString()
        // A skip sends a fresh level without calling recordWin, so skipped levels neither score
        // nor raise the robot's level.
        findViewById<TextView>(R.id.ivSkill).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                if (skillCount > 0) {
                    // Skip to another level
                    sendFlutterData(flutterViewUtil, playerColors)
                    skillCount--
                    if (skillCount == 0) {
                        findViewById<TextView>(R.id.ivSkill).animate().alpha(0f)
                        findViewById<TextView>(R.id.tvSkill).animate().alpha(0f)
                    }
                    findViewById<TextView>(R.id.tvSkill).text = skillCount.toString()
                }
            }
        })
        // Robot moves are posted to the handler because the ranking view must be updated on the
        // main thread.
        aiPlayerUtil.setListener(object : PkRobot.PositionListener {
            override fun onRobotAct(robotIndex: Int) {
                handler.post(object : Runnable {
                    override fun run() {
                        findViewById<RankingLayout>(R.id.rankingLayout).increaseScore(robotIndex)
                    }
                })
            }
        })
        // Any dismissal of the network dialog, not just a button press, logs the error and leaves
        // the game.
        netWorkDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                AdjustUtil.sendEventOnce(AdjustUtil.Token.NETWORK_ERROR.token)
                StatsLogger.logNetworkError(totalSeconds - remainingSeconds)
                exitGame()
            }
        })
        checkNetworkAsync()
        // The matching and game music loops until exitGame switches to the menu music.
        if (AppConfigUtil.SETTING_MUSIC_SWITCH.value()) {
            MusicPlayer.createWithLoop(this, R.raw.pk_bg, true).play()
        }
        StatsLogger.logStart(false)
    }

    /**
     * The close button on the matching screen exits before the game starts, so exitGame applies
     * the star deduction.
     */
    override fun onLoadData() {
        findViewById<View>(R.id.matchingLayout).findViewById<AppCompatImageView>(R.id.ivMatchingClose)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    exitGame()
                }
            })
        // The decoration starts at double size, invisible and raised by 50 px, then eases into
        // place.
        findViewById<View>(R.id.matchingLayout).findViewById<AppCompatImageView>(R.id.ivDecoration).scaleX = 2f
        findViewById<View>(R.id.matchingLayout).findViewById<AppCompatImageView>(R.id.ivDecoration).scaleY = 2f
        findViewById<View>(R.id.matchingLayout).findViewById<AppCompatImageView>(R.id.ivDecoration).alpha = 0f
        findViewById<View>(R.id.matchingLayout).findViewById<AppCompatImageView>(R.id.ivDecoration).translationY = -50f
        findViewById<View>(R.id.matchingLayout)
            .findViewById<AppCompatImageView>(R.id.ivDecoration).animate().scaleX(1f).scaleY(1f)
            .alpha(1f).setEndAction {
                // Once it is in place, it bobs forever. translationY = -50 + value * 100 moves it
                // from -50 to +50 and back, taking 3000 ms each way.
                progressAnimator.duration = 3000
                progressAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val value = animation.animatedValue as Float
                        findViewById<View>(R.id.matchingLayout)
                            .findViewById<AppCompatImageView>(R.id.ivDecoration).translationY =
                            -50f + value * 100
                    }
                })
                progressAnimator.repeatCount = -1 // 无限重复
                progressAnimator.repeatMode = ValueAnimator.REVERSE
                progressAnimator.start()
                findViewById<View>(R.id.matchingLayout).findViewById<LineRotateView>(R.id.lineRotateView)
                    .playAnimation()
            }
        imageDownloader.setDefaultImgSize(
            resources.getDimension(R.dimen.pk_online_matching_head_size).toInt(),
            resources.getDimension(R.dimen.pk_online_matching_head_size).toInt()
        )
        // If buildPlayers returns null, no avatars load and the countdown never starts, so the
        // player can only leave through the close button.
        val players = PlayerBuilder.buildPlayers(totalSeconds * 1000L)
        if (players != null) {
            aiPlayerUtil.addPlayers(players.toMutableList())
            this.players.addAll(players)
            // Counted down once per finished reveal animation, not per download. With an empty
            // player list it starts at zero and nothing triggers hideDecoration.
            val countDownLatch = CountDownLatch(players.size)
            ThreadUtil.runInBackground { loadImagesAndStart(players, countDownLatch) }
        }
    }

    /**
     * Does nothing after a network error. Otherwise it grows and fades the decoration, fades and
     * removes the matching layout, fades bgBegin over 380 ms after a 580 ms delay, and only then
     * starts the countdown.
     */
    private fun hideDecoration() {
        if (!networkErrorShown) {
            progressAnimator.cancel()
            findViewById<View>(R.id.matchingLayout)
                .findViewById<AppCompatImageView>(R.id.ivDecoration)
                .animate()
                .scaleX(2f)
                .scaleY(2f)
                .alpha(0f)
                .setEndAction {
                    findViewById<View>(R.id.matchingLayout).animate().alpha(0f).setEndAction {
                        val conLayout = findViewById<ConstraintLayout>(R.id.conLayout)
                        conLayout.removeView(findViewById<View>(R.id.matchingLayout))
                        findViewById<View>(R.id.bgBegin).animate().alpha(0f)
                            .setStartDelay(580)
                            .setDuration(380)
                            .setListener(object : TJAnimatorListener() {
                                override fun onAnimationEnd(animation: Animator) {
                                    countDownTimer.startCountdown(findViewById<AppCompatImageView>(R.id.ivNumber))
                                    findViewById<View>(R.id.bgBegin).visibility = View.GONE
                                    (findViewById<LinearLayoutCompat>(R.id.rlCenterTitle)).animate().alpha(
                                        0f
                                    )
                                }
                            })
                    }
                }
        }
    }

    /**
     * Splits seconds into minutes and seconds, so 75 becomes "01'15''" and 6 becomes "00'06''".
     */
    private fun formatSeconds(sec: Int): String {
        val min = sec / 60
        val s = sec % 60
        return String.format(Locale.getDefault(), "%02d'%02d''", min, s)
    }

    private fun updateRanking(rankingInfos: List<RankingLayout.RankingInfo>) {
        findViewById<RankingLayout>(R.id.rankingLayout).setData(rankingInfos)
    }

    /**
     * Only asks whether a network connection is available; no request is made here.
     */
    private fun checkPolicy(context: Context): Boolean {
        return PolicyHttpUtil.isNetworkAvailable(context)
    }

    /**
     * Returns null for null input and for any of the listed crypto or encoding exceptions, each of
     * which is printed and reported. Any other exception propagates to the caller.
     */
    private fun decryptConfig(data: ByteArray?): String? {
        if (data == null) return null
        val aes: AesCipher = AesDecryptor(50)
        try {
            val text = PathUtil.constantKey.toByteArray(Charsets.UTF_8)
            val plainContentBytes: ByteArray = aes.decrypt(data, text)
            return String(plainContentBytes, Charset.forName("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            MobclickAgent.reportError(activity, "解密配置失败:UnsupportedEncodingException," + e.message)
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
            MobclickAgent.reportError(activity, "解密配置失败:NoSuchPaddingException," + e.message)
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
            MobclickAgent.reportError(activity, "解密配置失败:InvalidAlgorithmParameterException," + e.message)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            MobclickAgent.reportError(activity, "解密配置失败:NoSuchAlgorithmException," + e.message)
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
            MobclickAgent.reportError(activity, "解密配置失败:IllegalBlockSizeException," + e.message)
        } catch (e: BadPaddingException) {
            e.printStackTrace()
            MobclickAgent.reportError(activity, "解密配置失败:BadPaddingException," + e.message)
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
            MobclickAgent.reportError(activity, "解密配置失败:InvalidKeyException," + e.message)
        }
        return null
    }

    /**
     * Picks a random unplayed level and sends it to the Flutter view
     */
    private fun sendFlutterData(flutterView: PolyFlutterView, colors: List<Int>) {
        val name = pickRandomName()
        if (!name.isNullOrEmpty()) {
            val config = readAssetConfig(name)
            if (config != null) {
                flutterView.startGradient(config, colors, "radial", false)
            }
        }
    }

    /**
     * A second path for sending the first level when the Flutter UI appears; flutterPending makes
     * it run once.
     */
    override fun onFlutterUiDisplayed() {
        if (flutterPending) {
            flutterPending = false
            sendFlutterData(flutterViewUtil, playerColors)
        }
    }

    override fun onFlutterUiNoLongerDisplayed() {}

    /**
     * Adds up to 6 more random level names
     */
    private fun fillSelectedNames() {
        // Returns early while at least one picked level is still unplayed. For example, 6 selected
        // and 5 played returns, but 6 and 6 refills from names not yet selected. Codes that ResDao
        // cannot find are skipped, so fewer than 6 may be added.
        if (selectedNames.isNotEmpty() && selectedNames.size > playerNames.size) return

        val hashSet = ResDao.getNameSet()
        hashSet.removeAll(selectedNames)
        for (i in 0 until 6) {
            val names = ArrayList<String>().apply {
                addAll(hashSet)
            }
            val index = (Math.random() * names.size).toInt()
            if (index in names.indices) {
                val s = names[index]
                if (ResDao.findByCode(s) != null) {
                    selectedNames.add(s)
                    hashSet.remove(s)
                }
            }
        }
    }

    /**
     * 从本地读取文件内容并解密
     */
    private fun readAssetConfig(fileName: String): String? {
        var inputStream: InputStream? = null
        try {
            inputStream = assets.open(fileName)
        } catch (e: IOException) {
            ErrorUtil.report(this, e)
        }
        if (inputStream == null) {
            return null
        }
        val bout = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var readCount = -1
        while ((inputStream.read(buffer, 0, 1024)).also { readCount = it } != -1) {
            bout.write(buffer, 0, readCount)
        }
        val content = bout.toByteArray()
        CloseUtil.closeIO(inputStream)
        return decryptConfig(content)
    }

    /**
     * Picks a random level that was not played yet and returns its asset name
     */
    private fun pickRandomName(): String? {
        fillSelectedNames()
        val fullNames = LinkedHashSet<String>()
        fullNames.addAll(selectedNames)
        for (name in playerNames) {
            fullNames.remove(name)
        }
        val remPlayers = ArrayList<String>()
        remPlayers.addAll(fullNames)
        val index = (Math.random() * remPlayers.size).toInt()
        if (index in remPlayers.indices) {
            val name = remPlayers[index]
            val itemInfo = ResDao.findByCode(name)
            if (itemInfo != null) {
                playerNames.add(name)
                fullNames.remove(name)
                return itemInfo.name
            }
        }
        return null
    }

    /**
     * Flutter 消息处理器
     */
    private inner class FlutterMessageHandler : PolyFlutterView.MethodHandler {
        override fun handle(method: String): Boolean {
            when (method) {
                "didComplete" -> {
                    // Records the win and raises the robot's level together, so opponents speed up
                    // as the player solves levels.
                    recordWin()
                    aiPlayerUtil.increaseLevel()
                    if (AppConfigUtil.SETTING_SOUND_SWITCH.value()) {
                        soundPoolUtil.loadSound(R.raw.done)
                    }
                    return true
                }
                "didCompleteAnimation" -> {
                    // The next level is sent only after Flutter's completion animation, and only
                    // while time remains.
                    if (remainingSeconds > 0) {
                        sendFlutterData(flutterViewUtil, playerColors)
                    }
                    return true
                }
            }
            return false
        }
    }

    /**
     * Runs on a background thread because it blocks on latches. The avatars are downloaded one
     * after another, and each waits for its success or failure callback before the next starts.
     */
    private fun loadImagesAndStart(players: List<Player>, countDownLatch: CountDownLatch) {
        val infoList = ArrayList<RankingLayout.RankingInfo>()
        var index = 0

        // 显示头像动画
        for (i in players.indices) {
            handler.post { animateHeadIn(i) }
        }

        for (i in players.indices) {
            val latch = CountDownLatch(1)
            // The downloader keeps one listener, so it is replaced on every pass to count down
            // this player's own latch.
            imageDownloader.setOnImageLoaderListener(object : ImageDownloader.OnImageLoaderListener {
                override fun onSuccess(url: String, path: String?, bitmap: Bitmap) {
                    latch.countDown()
                }

                override fun onFail(url: String) {
                    IxtafenLog.i("下载失败：$url")
                    latch.countDown()
                    if (!networkErrorShown) {
                        networkErrorShown = true
                        handler.post {
                            if (!isFinishing) netWorkDialog.show()
                        }
                    }
                }
            })

            val player = players[i]
            // Entries get index i and rank i + 1, so the first player starts at rank 1 with score
            // 0.
            infoList.add(
                findViewById<RankingLayout>(R.id.rankingLayout).RankingInfo().also {
                    it.index = index
                    it.rank = ++index
                    it.player = player
                    it.score = 0
                }
            )

            // headIconType 1 loads from a URL; any other value loads from a path.
            if (player.headIconType == 1) {
                imageDownloader.load(player.headIconUrl, matchingImageArray[i])
            } else {
                imageDownloader.load(player.headIconPath, matchingImageArray[i])
            }

            // The reveal is posted before waiting on the download, so its timing does not depend
            // on how fast the image arrives.
            handler.post { animateHeadReveal(i, player, countDownLatch) }
            player.showTime
            latch.await()
            if (networkErrorShown) break
        }

        // Only players processed before a network-error break are placed in the ranking.
        handler.post { updateRanking(infoList) }
    }

    /**
     * Staggers the fade-ins by 180 ms per slot, so slot 2 starts after 360 ms and takes 360 ms.
     */
    private fun animateHeadIn(index: Int) {
        matchingImageArray[index].alpha = 0f
        matchingImageArray[index].animate().alpha(1f)
            .setStartDelay((index * 180).toLong())
            .setDuration(360)
    }

    /**
     * The reveal lasts at least 580 ms, so a showTime of 300 becomes 580 and 2000 stays 2000. The
     * last reveal to finish schedules hideDecoration 1200 ms later, unless a network error has
     * been shown.
     */
    private fun animateHeadReveal(index: Int, player: Player, countDownLatch: CountDownLatch) {
        val duration = Math.max(player.showTime, 580L)
        matchingImageArray[index].animateProgress(0L, duration) {
            countDownLatch.countDown()
            if (countDownLatch.count == 0L && !networkErrorShown) {
                handler.postDelayed({ hideDecoration() }, 1200)
            }
        }
    }
}

/**
 * Callback type for showNumberAnim's optional end action.
 */
typealias Action = () -> Unit
