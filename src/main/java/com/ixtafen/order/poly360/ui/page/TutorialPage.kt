/*
 * Runs a three-step tutorial page that shows a Flutter view on a cached engine stored under
 * "engine" and talks to it over a method channel. When the Flutter UI first appears, the page
 * reads an encrypted SVG asset for the current step, turns it into text and sends it in an "init"
 * call. When Flutter reports "didComplete", the page asks for a snapshot, marks the step finished
 * in ResDao on a worker thread and shows the Next button. Next moves through the codes array.
 * After the third step, or on Skip, the page clears the tutorial flag, broadcasts the codes and
 * finishes. Touch dispatch tracks swipe distance to retire the hint animations, and host lifecycle
 * calls are passed on to the Flutter fragment.
 */
package com.ixtafen.order.poly360.ui.page

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.airbnb.lottie.LottieAnimationView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.R.id
import com.ixtafen.order.poly360.listener.TJAnimatorListener
import com.ixtafen.order.poly360.utils.AdjustUtil
import com.ixtafen.order.poly360.utils.AppConfigUtil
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
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.LinkedHashMap

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

import kotlin.math.abs
import kotlin.math.min

import dao.ResDao
import crypto.AesCipher
import crypto.AesDecryptor
import util.ThreadUtil

/**
 * Serves as both the page layout and the renderer listener, registered in initViews and removed in
 * destroy.
 */
class TutorialPage(context: Context) : PageLayout(context), FlutterUiDisplayListener {
    /**
     * Filled only by findCachedView, keyed by view id; entries are added and never removed.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Asset names indexed by step; the whole array is also sent in the update broadcast.
     */
    private val codes = arrayOf("000-1.svg","000-2.svg","000-3.svg")
    private val resDir = "res/"
    private var initialized = false
    private lateinit var flutterView: FlutterFragment
    private lateinit var channel: MethodChannel
    private lateinit var code: String
    private lateinit var resPath: String
    /**
     * Makes sure onFlutterUiDisplayed loads the first SVG only once; SVGs for later steps are
     * loaded from the Next handler.
     */
    private var firstFramePending = true
    /**
     * Once set, touch-up no longer changes the matching hint animation's repeatCount.
     */
    private var firstSwiped = false
    private var secondSwiped = false
    /**
     * Steps 0, 1 and 2 show content; reaching 3 ends the tutorial.
     */
    private var step = 0
    /**
     * Touch-down coordinates, reset to 0 on ACTION_UP; ACTION_MOVE measures distance from them.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Rebuilt on every read from the current code; e.g. at step 1 it ends in 000-2.svg.png.
     */
    private val imagePath get() = "${ConstantUtil.getImageFilesPath()}$code.png"

    private fun onInitValues(savedInstanceState: Bundle?) {
        // Step is 0 here, so code is 000-1.svg and resPath is res/000-1.svg.
        code = codes[step]
        resPath = "$resDir${code}"
        initialized = true
    }

    /**
     * Needs channel to be set up by initViews first, because the result goes straight to Flutter.
     */
    private fun loadSvg(path: String) {
        val inputStream = activity.assets.open(path)
        val byteOutputStream = ByteArrayOutputStream()
        val temp = ByteArray(1024)
        var readChunk = -1
        // Copies the asset in 1024-byte chunks until read returns -1, so the whole encrypted file
        // is held in memory.
        while ((inputStream.read(temp, 0, temp.size).also { readChunk = it }) != -1) {
            byteOutputStream.write(temp, 0, readChunk)
        }
        val bytes = byteOutputStream.toByteArray()
        CloseUtil.closeIO(inputStream)
        // When decryption fails, svg is null and that null is still passed in the init call.
        val svg = decryptData(bytes)
        // The axis follows the swipe checks in dispatchTouchEvent: horizontal distance at step 0,
        // vertical at step 1; step 2 sends null.
        val fixedAxis = when(step){
            0 -> "x"
            1 -> "y"
            else -> null
        }
        channel.invokeMethod("init", mapOf("svg" to svg, "complete" to false, "fixedAxis" to fixedAxis, "simple" to true))
        // Hides Next once the fade ends, so it stays unavailable until didComplete fades it back
        // in.
        findCachedView<TextView>(R.id.tvNext).animate().alpha(0f).setListener(object: TJAnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                findCachedView<TextView>(R.id.tvNext).visibility = INVISIBLE
            }
        })
    }

    /**
     * 解密
     *
     * @param data 待解密的数据
     * @return 返回解密后的字符串
     */
    private fun decryptData(data: ByteArray?): String? {
        // Returns null for null input and for each listed crypto exception; each exception is
        // printed and reported to analytics under its type name.
        if (data != null) {
            val aes: AesCipher = AesDecryptor(50)
            try {
                // The key is PathUtil.constantKey as UTF-8 bytes, and the result bytes are read
                // back as UTF-8 text.
                val decryptData = aes.decrypt(data, PathUtil.constantKey.toByteArray(Charsets.UTF_8))
                return String(decryptData, Charset.forName("UTF-8"))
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
        }
        return null
    }

    private fun initViews(){
        // Inflates into this page itself, so findCachedView can find the layout's children.
        inflate(context, R.layout.tutorial_activity_layout, this)

        // Uses the engine already cached under "engine"; the !! lookups below throw if nothing is
        // stored there.
        flutterView = FlutterFragment
            .withCachedEngine("engine")
            .renderMode(RenderMode.texture)
            .build()
        channel = MethodChannel(
            FlutterEngineCache.getInstance().get("engine")!!.dartExecutor,
            "com.ixtafen/poly360"
        )
        // This registration is what leads to onFlutterUiDisplayed, which loads the first SVG.
        FlutterEngineCache.getInstance().get("engine")!!.renderer.addIsDisplayingFlutterUiListener(this)
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.frameLayout, flutterView)
            .commit()
        // didShowAnimation and didCompleteAnimation are only acknowledged, didSnapshot does
        // nothing, and any other method gets notImplemented.
        channel.setMethodCallHandler { call, result ->
            when(call.method){
                "didShowAnimation" -> result.success(null)
                "didCompleteAnimation" -> result.success(null)
                "didComplete" -> {
                    // Square snapshot, with the screen width capped at 1080: a 720-px screen gives
                    // 720x720, and a 1440-px screen gives 1080x1080.
                    val size = min(DeviceUtil.getScreenWidth(), 1080)
                    channel.invokeMethod("snapshot", mapOf("path" to imagePath, "width" to size, "height" to size))
                    // Records the step as finished right after requesting the snapshot, without
                    // waiting for didSnapshot.
                    saveSnapshot()
                    result.success(null)
                    findCachedView<TextView>(R.id.tvNext).visibility = VISIBLE
                    findCachedView<TextView>(R.id.tvNext).animate().alpha(1f).setListener(null)
                    findCachedView<LinearLayout>(R.id.llTip).animate().alpha(0f)
                    // On the last step the label becomes the finish text, because the next tap
                    // ends the tutorial.
                    if(step == 2){
                        findCachedView<TextView>(R.id.tvNext).setText(R.string.tutorial_activity_finish)
                    }
                }
                "didSnapshot" -> {

                }
                else -> result.notImplemented()
            }
        }
        findCachedView<TextView>(R.id.tvNext).setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
            step += 1
            // The tap from step 2 makes step 3 and finishes; earlier taps load the next asset and
            // update the hints.
            if(step >= 3){
                sendUpdateBroadcast()
                AppConfigUtil.IS_Tutorial.value(false)
                notifyFinish()
            }else{
                // Same derivation as onInitValues; e.g. going from step 0 to 1 selects
                // res/000-2.svg.
                code = codes[step]
                resPath = "$resDir${code}"
                loadSvg(resPath)
                when(step){
                    1 -> {
                        // Step 1 plays the second hint animation and switches the image to the
                        // vertical one.
                        findCachedView<LottieAnimationView>(R.id.lottieView2).run {
                            playAnimation()
                        }
                        findCachedView<AppCompatImageView>(R.id.ivTransverse).setImageResource(R.drawable.img_vertical360)
                        findCachedView<TextView>(R.id.tvTip).setText(R.string.tutorial_tip_2)
                    }
                    2 -> {
                        // Step 2 has no direction image, so it is hidden.
                        findCachedView<AppCompatImageView>(R.id.ivTransverse).visibility = INVISIBLE
                        findCachedView<TextView>(R.id.tvTip).setText(R.string.tutorial_tip_3)
                    }
                }
                // Brings the tip back after didComplete faded it out.
                findCachedView<LinearLayout>(R.id.llTip).animate().alpha(1f)
            }
        }
        findCachedView<TextView>(R.id.tvSkip).setOnClickListener {
            AppConfigUtil.IS_Tutorial.value(false)
            sendUpdateBroadcast()
            // Both branches finish; only the initialized branch logs the skip token.
            if(initialized){
                //新手教程跳过
                AdjustUtil.logToken(AdjustUtil.Token.SKIP_TUTORIAL)
                notifyFinish()
            }else{
                notifyFinish()
            }
        }
        // Each hint fades out when its animation ends, including after touch-up sets repeatCount
        // to 0 so the current loop is the last.
        findCachedView<LottieAnimationView>(R.id.lottieView1).run {
            addAnimatorListener(object : TJAnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    findCachedView<LottieAnimationView>(R.id.lottieView1).animate().alpha(0f)
                }
            })
        }
        findCachedView<LottieAnimationView>(R.id.lottieView2).run {
            addAnimatorListener(object : TJAnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    findCachedView<LottieAnimationView>(R.id.lottieView2).animate().alpha(0f)
                }
            })
        }
    }

    private fun saveSnapshot() {
        // Both ResDao writes run on a worker thread rather than the calling thread.
        ThreadUtil.execute{
            ResDao.updateFinished(code, true)
            ResDao.updateImagePath(code, imagePath)
        }
    }

    private fun sendUpdateBroadcast(){
        val intent = Intent()
        // Receivers get all three codes however many steps were completed.
        intent.putExtra("codeArray", codes)
        intent.action = "tj_update_action"
        activity.sendBroadcast(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initViews, because loadSvg and the click handlers read code and resPath.
        onInitValues(savedInstanceState)
        initViews()
    }

    override fun destroy() {
        super.destroy()
        findCachedView<LottieAnimationView>(R.id.lottieView1).cancelAnimation()
        findCachedView<LottieAnimationView>(R.id.lottieView2).cancelAnimation()
        // Uses ?. so a missing engine only skips the listener removal instead of throwing.
        FlutterEngineCache.getInstance().get("engine")?.renderer?.removeIsDisplayingFlutterUiListener(this)
        flutterView.onDestroy()
    }

    override fun pause() {
        super.pause()
        flutterView.onPause()
    }

    override fun resume() {
        super.resume()
        flutterView.onResume()
    }

    override fun start() {
        super.start()
        flutterView.onStart()
    }

    override fun stop() {
        super.stop()
        flutterView.onStop()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        flutterView.onNewIntent(intent)
    }

    /**
     * Watches every touch before the children see it and always passes it on, so the Flutter view
     * still gets the gesture.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.x
        val y = ev.y
        when(ev.action){
            MotionEvent.ACTION_DOWN -> {
                downX = x
                downY = y
            }
            MotionEvent.ACTION_UP -> {
                downX = 0f
                downY = 0f
                // Until a swipe registers, lifting the finger sets repeatCount to 0 so the hint
                // finishes its current run instead of looping.
                when(step){
                    0 -> {
                        if(!firstSwiped){
                            findCachedView<LottieAnimationView>(R.id.lottieView1).repeatCount = 0
                        }
                    }
                    1 -> {
                        if(!secondSwiped){
                            findCachedView<LottieAnimationView>(R.id.lottieView2).repeatCount = 0
                        }
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // These local values hold distances and hide the fields with the same names; the
                // fields still hold the touch-down position.
                val downX = abs(x - this.downX)
                val downY = abs(y - this.downY)
                // A horizontal swipe on step 0 counts once it passes 20% of screen width; e.g.
                // more than 216 px on a 1080-px wide screen.
                if(downX > DeviceUtil.getScreenWidth() * 0.2f && step == 0){
                    if(!firstSwiped) {
                        firstSwiped = true
                        findCachedView<LottieAnimationView>(R.id.lottieView1).animate().alpha(0f)
                        findCachedView<LottieAnimationView>(R.id.lottieView1).cancelAnimation()
                    }
                }
                // A vertical swipe on step 1 counts past 20% of screen height; e.g. more than 480
                // px on a 2400-px tall screen.
                if(downY > DeviceUtil.getScreenHeight() * 0.2f && step == 1){
                    if(!secondSwiped){
                        secondSwiped = true
                        findCachedView<LottieAnimationView>(R.id.lottieView2).animate().alpha(0f)
                        findCachedView<LottieAnimationView>(R.id.lottieView2).cancelAnimation()
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }



    override fun onFlutterUiDisplayed() {
        Tools.printLog("addFirstFrameListener")
        // Only the first displayed frame loads the SVG, because a later redisplay would otherwise
        // resend init for the current step.
        if(firstFramePending){
            firstFramePending = false
            loadSvg(resPath)
        }
    }

    override fun onFlutterUiNoLongerDisplayed() {

    }

    /**
     * Looks up a child view by id, remembering it for later lookups.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(viewId: Int): T {
        // Only non-null results are cached, so a missing id is searched again each time; the
        // unchecked cast means a null or wrong type only fails where the caller uses it.
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view as T
    }
}
