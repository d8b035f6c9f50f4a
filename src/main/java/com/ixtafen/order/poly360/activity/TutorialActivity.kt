/*
 * Runs a three-step guided tutorial on top of an embedded Flutter screen. Each step reads an
 * encrypted SVG from assets, decrypts it to text and sends it to a cached Flutter engine over a
 * method channel. The first step loads once Flutter draws its first frame, and later steps load
 * from the Next button. When Dart reports "didComplete", the activity asks Dart for a PNG
 * snapshot, records completion in ResDao on a background thread and shows Next. Touch dispatch
 * dismisses the swipe hint animations for the first two steps, and finishing or skipping clears
 * the tutorial flag, broadcasts the step codes and may open IndexActivity.
 */
package com.ixtafen.order.poly360.activity

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.ixtafen.lib.event.EventTracker
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.base.AppActivity
import com.ixtafen.order.poly360.listener.TJAnimatorListener
import com.ixtafen.order.poly360.utils.AdjustUtil
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.ixtafen.order.poly360.utils.ErrorUtil
import com.ixtafen.order.poly360.utils.PathUtil
import com.cyvanix.framework.utils.CloseUtil
import com.cyvanix.framework.utils.ConstantUtil
import com.cyvanix.framework.utils.DeviceUtil
import com.cyvanix.framework.utils.Tools
import com.umeng.analytics.MobclickAgent
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlin.math.abs
import kotlin.math.min
import dao.ResDao
import analytics.StatsLogger
import util.ThreadUtil
import crypto.AesCipher
import crypto.AesDecryptor

/**
 * Implementing FlutterUiDisplayListener lets the hosted FlutterFragment report its first rendered
 * frame to onFlutterUiDisplayed.
 */
class TutorialActivity : AppActivity(), FlutterUiDisplayListener {

    /**
     * currentCode and resPath always describe tutorialCodes[stepIndex]; they are set together in
     * onInitValues and onNextClick and read by buildImagePath, updateGuideState and the tracking
     * calls.
     */
    private lateinit var currentCode: String
    private lateinit var resPath: String
    /**
     * Comes from the "isFirst" intent extra and defaults to false; it decides whether finishing or
     * skipping opens IndexActivity.
     */
    private var isFirst = false
    /**
     * Set to false on the first frame so the first scene is loaded once, even if Flutter reports
     * display again.
     */
    private var firstFrame = true
    /**
     * Runs 0 to 2 while a scene is shown; the value 3 (tutorialCodes.size) ends the tutorial.
     */
    private var stepIndex = 0
    /**
     * Each latches true on the first long enough swipe, so each hint is dismissed once and never
     * reset.
     */
    private var horizontalSwiped = false
    private var verticalSwiped = false
    /**
     * Position of the last ACTION_DOWN; swipe distance is measured from here and it is reset to 0
     * on ACTION_UP.
     */
    private var downX = 0f
    private var downY = 0f
    private lateinit var flutterFragment: FlutterFragment
    private lateinit var methodChannel: MethodChannel
    private val tutorialCodes = arrayOf("000-1.svg", "000-2.svg", "000-3.svg")
    private val resDir = "res/"
    /**
     * Set when the activity object is created and not reset in this class, so every step's
     * reported duration counts from that moment.
     */
    private var startTime = System.currentTimeMillis()

    override fun onInitValues(savedInstanceState: Bundle?) {
        super.onInitValues(savedInstanceState)
        setMusicAllowed(false)
        // With stepIndex 0 this gives currentCode "000-1.svg" and resPath "res/000-1.svg".
        currentCode = tutorialCodes[stepIndex]
        resPath = resDir + currentCode
        isFirst = intent.getBooleanExtra("isFirst", false)
    }

    override fun onInitView() {
        setContentView(R.layout.tutorial_activity_layout)
        // The fragment and the channel both use the engine cached under "engine"; if it is not in
        // the cache, the !! on the next line throws.
        flutterFragment = FlutterFragment.withCachedEngine("engine")
            .renderMode(RenderMode.texture)//设置渲染模式
            .build()
        val flutterEngine = FlutterEngineCache.getInstance().get("engine")!!
        // The channel name has to match the one the Dart side listens on, or no calls get through.
        methodChannel = MethodChannel(flutterEngine.dartExecutor, "com.ixtafen/poly360")
        supportFragmentManager.beginTransaction()
            .add(R.id.frameLayout, flutterFragment)
            .commit()
        // Only "didComplete" does real work; "didSnapshot" returns without replying, and any
        // unknown method gets notImplemented.
        methodChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "didShowAnimation" -> result.success(null)
                "didSnapshot" -> {}
                "didCompleteAnimation" -> result.success(null)
                "didComplete" -> {
                    // Square snapshot edge capped at 1080; for example, a 1440 px wide screen
                    // gives 1080 and a 720 px screen gives 720.
                    val side = min(DeviceUtil.getScreenWidth(), 1080)
                    val data = mapOf<String, Any>(
                        "path" to buildImagePath(),
                        "width" to side,
                        "height" to side,
                    )
                    // Sent without a result callback; the PNG path it carries is the one
                    // updateGuideState stores.
                    methodChannel.invokeMethod(
                        "snapshot",
                        data
                    )
                    // Runs off the main thread, and updateGuideState reads currentCode when it
                    // actually runs.
                    scheduleStateUpdate()
                    result.success(null)
                    findViewById<TextView>(R.id.tvNext).apply {
                        isVisible = true
                        // Clearing the listener matters because loadSvgResource leaves a
                        // hide-on-end listener on this view's animator; without this, the fade-in
                        // would end by making Next invisible again.
                        animate().alpha(1f).setListener(null)
                    }
                    findViewById<LinearLayout>(R.id.llTip).animate().alpha(0f)
                    // On the last step the Next button reads as the finish label.
                    if (stepIndex == 2) findViewById<TextView>(R.id.tvNext).setText(R.string.tutorial_activity_finish)
                }

                else -> result.notImplemented()
            }
        }
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            onNextClick(it)
        }
        findViewById<TextView>(R.id.tvSkip).setOnClickListener {
            onSkipClick(it)
        }
        findViewById<LottieAnimationView>(R.id.lottieView1).apply {
            addAnimatorListener(object : TJAnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // When a hint animation ends, whether by running out of repeats or by
                    // cancellation, its view fades out.
                    findViewById<LottieAnimationView>(R.id.lottieView1).apply { animate().alpha(0f) }
                }
            })
        }
        findViewById<LottieAnimationView>(R.id.lottieView2).apply {
            addAnimatorListener(object : TJAnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<LottieAnimationView>(R.id.lottieView2).apply { animate().alpha(0f) }
                }
            })
        }
    }

    /**
     * The asset is copied into memory in 1024-byte chunks, decrypted to SVG text and sent as
     * "init" to Dart; the play count and tracking properties are then updated, and Next is hidden
     * until the scene completes.
     */
    private fun loadSvgResource(ResPath: String) {
        // A picture that can't be opened (hidden content not shipped) reads as empty and takes
        // the decryption's error path below, as in the other screens.
        val stream = try { assets.open(ResPath) } catch (e: IOException) { ErrorUtil.report(this, e); null }
        val cache = ByteArrayOutputStream()
        var cnt = -1
        val resData = ByteArray(1024)
        // also stores the read count in cnt before the comparison, and a null stream counts as -1,
        // so the loop ends at once and res is empty.
        while (((stream?.read(resData, 0, resData.size) ?: -1).also { cnt = it }) != -1) {
            cache.write(resData, 0, cnt)
        }
        val res = cache.toByteArray()
        CloseUtil.closeIO(stream)
        val svg = decryptToString(res)
        val data = mapOf<String, Any?>(
            "svg" to svg,
            "complete" to false,
            "fixedAxis" to when (stepIndex) {
                0->"x"
                1->"y"
                else -> null
            },
            "simple" to true,
        )
        methodChannel.invokeMethod("init", data)
        // Global tracking properties for later events, for example scene_id "000-1" and pos 1 on
        // the first step.
        EventTracker.setGlobalProperty("scene_id", currentCode.replace(".svg", ""))
        EventTracker.setGlobalProperty("pos", stepIndex + 1)
        // playNum is the number of times this scene has been opened, so a value of 0 marks the
        // first start and it is bumped right after being logged.
        ResDao.findByCode(currentCode)?.let {
            StatsLogger.recordStart(it.playNum == 0, "guide")
            ResDao.updatePlayNum(currentCode, it.playNum + 1)
        }
        // Fades Next out and then makes it invisible, so it cannot be tapped before the scene
        // completes.
        findViewById<TextView>(R.id.tvNext).animate().alpha(0f).setListener(object : TJAnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                findViewById<TextView>(R.id.tvNext).isInvisible = true
            }
        })
    }


    /**
     * Returns null for null input or any of the caught exceptions, which are logged and reported;
     * any other exception thrown by decrypt propagates. The key is the UTF-8 bytes of
     * PathUtil.constantKey, and the result is decoded as UTF-8.
     */
    private fun decryptToString(data: ByteArray?): String? {
        data ?: return null
        val aesCipher: AesCipher = AesDecryptor(50)
        try {
            val key: ByteArray
            key = PathUtil.constantKey.toByteArray(charset("UTF-8"))
            val res = aesCipher.decrypt(data, key)
            return String(res, Charset.forName("UTF-8"))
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
     * Sees every touch before child views, and always passes it on to super, so Flutter still
     * receives the gesture.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.x
        val y = ev.y
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = x
                downY = y
            }

            MotionEvent.ACTION_MOVE -> {
                val stepX = abs(x - downX)
                val stepY = abs(y - downY)
                // The threshold is 20% of the screen; on a 1080 px wide screen, step 0 needs a
                // horizontal move of more than 216 px to dismiss the hint.
                if (stepX > DeviceUtil.getScreenWidth() * 0.2f && stepIndex == 0 && !horizontalSwiped) {
                    findViewById<LottieAnimationView>(R.id.lottieView1).apply {
                        horizontalSwiped = true
                        animate().alpha(0f)
                        cancelAnimation()
                    }
                }
                if (stepY > DeviceUtil.getScreenHeight() * 0.2f && stepIndex == 1 && !verticalSwiped) {
                    findViewById<LottieAnimationView>(R.id.lottieView2).apply {
                        verticalSwiped = true
                        animate().alpha(0f)
                        cancelAnimation()
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                downX = 0f
                downY = 0f
                when (stepIndex) {
                    // Without a completed swipe, setting repeatCount to 0 lets the hint finish its
                    // current loop and end, and the end listener then fades it.
                    0 -> if (!horizontalSwiped) findViewById<LottieAnimationView>(R.id.lottieView1).repeatCount = 0
                    1 -> if (!verticalSwiped) findViewById<LottieAnimationView>(R.id.lottieView2).repeatCount = 0
                }

            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun onNextClick(view: View) {
        // Debounced by Tools.cantOnclik. stepIndex is raised first, but currentCode still names
        // the step just finished, so its stats are recorded before the code moves on.
        if (Tools.cantOnclik()) return
        stepIndex++
        ResDao.findByCode(currentCode)?.let {
            ResDao.updateCompleteNum(currentCode, it.completeNum + 1)
            // Whole seconds by integer division; for example, 12 900 ms gives 12.
            val duration = (System.currentTimeMillis() - startTime) / 1000
            // playNum was already raised when the scene loaded, so playNum - 1 == 0 means this
            // was the first play, and a completeNum of 0 means it is the first completion.
            StatsLogger.recordEnd(it.playNum - 1 == 0, it.completeNum == 0, duration.toInt(), "guide")
        }
        // After the third scene, stepIndex is 3 and the tutorial closes; otherwise the next scene
        // is loaded and the tip is updated.
        if (stepIndex >= tutorialCodes.size) {
            sendUpdateBroadcast()
            AppConfigUtil.IS_Tutorial.value(false)
            if (isFirst) startActivity(IndexActivity::class.java)
            finish()
        } else {
            currentCode = tutorialCodes[stepIndex]
            resPath = resDir + currentCode
            loadSvgResource(resPath)
            // Step 1 starts the vertical hint animation, and step 2 hides the direction image
            // altogether.
            if (stepIndex == 1) {
                findViewById<LottieAnimationView>(R.id.lottieView2).playAnimation()
                findViewById<AppCompatImageView>(R.id.ivTransverse).setImageResource(R.drawable.img_vertical360)
                findViewById<TextView>(R.id.tvTip).setText(R.string.tutorial_tip_2)
            } else if (stepIndex == 2) {
                findViewById<AppCompatImageView>(R.id.ivTransverse).isInvisible = true
                findViewById<TextView>(R.id.tvTip).setText(R.string.tutorial_tip_3)
            }
            findViewById<LinearLayout>(R.id.llTip).animate().alpha(1f)
        }
    }

    private fun onSkipClick(view: View) {
        // Skipping clears the same tutorial flag and sends the same broadcast as finishing, but
        // records no step stats.
        AppConfigUtil.IS_Tutorial.value(false)
        sendUpdateBroadcast()
        // Opened as the first launch: the skip token is logged and the home screen follows.
        if (isFirst) {
            AdjustUtil.logToken(AdjustUtil.Token.SKIP_TUTORIAL)
            startActivity(IndexActivity::class.java)
        }
        finish()
    }

    /**
     * Appends ".png" to the full code, for example "000-1.svg.png" under the image files path.
     */
    private fun buildImagePath(): String = ConstantUtil.getImageFilesPath() + currentCode + ".png"
    private fun scheduleStateUpdate() {
        ThreadUtil.runInBackground(this::updateGuideState)
    }

    /**
     * Runs on a background thread and marks the current code finished with the snapshot path.
     */
    private fun updateGuideState() {
        val code = this.currentCode
        val imagePath = this.buildImagePath()
        ResDao.updateFinished(code, true)
        ResDao.updateImagePath(code, imagePath)
    }

    private fun sendUpdateBroadcast() {
        val intent = Intent()
        // Receivers of "tj_update_action" get all three step codes in "codeArray".
        intent.putExtra("codeArray", tutorialCodes)
        intent.action = "tj_update_action"
        sendBroadcast(intent)
    }

    override fun onLoadData() {

    }

    /**
     * These overrides pass the host's lifecycle, intent, memory and permission events on to the
     * FlutterFragment.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        flutterFragment.onNewIntent(intent)
    }

    override fun onPostResume() {
        super.onPostResume()
        flutterFragment.onPostResume()
    }

    override fun onStart() {
        super.onStart()
        flutterFragment.onStart()
    }

    override fun onResume() {
        super.onResume()
        flutterFragment.onResume()
    }

    override fun onPause() {
        super.onPause()
        flutterFragment.onPause()
    }

    override fun onStop() {
        super.onStop()
        flutterFragment.onStop()
    }


    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        flutterFragment.onTrimMemory(level)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        flutterFragment.onUserLeaveHint()
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        flutterFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {
        // The fragment always gets the back press, but the activity itself closes only once
        // IS_Tutorial is false.
        flutterFragment.onBackPressed()
        if (!AppConfigUtil.IS_Tutorial.value<Boolean>()) super.onBackPressed()
    }

    // The Flutter fragment forwards its first drawn frame to the host activity;
    // the first tutorial scene is loaded only once at that point.
    override fun onFlutterUiDisplayed() {
        Tools.printLog("addFirstFrameListener")
        if (firstFrame) {
            firstFrame = false
            loadSvgResource(resPath)
        }
    }

    override fun onFlutterUiNoLongerDisplayed() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // The hint animations are cancelled before the Flutter fragment is torn down.
        findViewById<LottieAnimationView>(R.id.lottieView1).cancelAnimation()
        findViewById<LottieAnimationView>(R.id.lottieView2).cancelAnimation()
        flutterFragment.onDestroy()
    }
}
