/*
 * Checks every resource listed by ResDao by decrypting it and asking the Flutter side to parse it,
 * then shows each result in a list. onLoadData fills checkList with one entry per resource at
 * state 0. Tapping ivOrder calls startCheck, which on a ThreadUtil thread reads and decrypts each
 * asset, sends it over the MethodChannel and waits for a testSvgResult reply before moving on.
 * States become 2 on success and 3 on a read, decryption or parse failure, and every list refresh
 * is posted to handler.
 */
package com.ixtafen.order.poly360.activity

import util.ThreadUtil

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.R as OrderR
import com.ixtafen.order.poly360.adapter.CheckAdapter
import com.ixtafen.order.poly360.base.AppActivity
import com.ixtafen.order.poly360.model.list.ImageCheckInfo
import com.ixtafen.order.poly360.utils.FragmentFactory
import com.ixtafen.order.poly360.utils.PathUtil
import com.cyvanix.framework.ui.BaseRecyclerView
import com.cyvanix.framework.utils.CloseUtil
import com.cyvanix.framework.utils.LogUtil
import com.umeng.analytics.MobclickAgent

import dao.ResDao
import crypto.AesCipher
import crypto.AesDecryptor

import io.flutter.embedding.android.FlutterFragment
import io.flutter.plugin.common.MethodCall
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.CountDownLatch

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * 测试所有数据
 */
class CheckActivity : AppActivity(){
    /**
     * Created in onInitView. startCheck replaces its method call handler once per item, so only
     * the handler for the item in flight answers.
     */
    private lateinit var channel: MethodChannel
    private lateinit var flutterFragment: FlutterFragment
    private var currentName: String? = null
    /**
     * Set on the UI thread and cleared on the worker thread, which is why it is volatile. It stops
     * a second tap from starting a parallel run while one is active.
     */
    @Volatile
    private var isChecking = false
    /**
     * Filled by onLoadData with the position in checkList of each resource name; if a name
     * repeats, it keeps the last position.
     */
    private val indexByName: MutableMap<String, Int> = mutableMapOf()
    private val checkList: ArrayList<ImageCheckInfo> = ArrayList()
    /**
     * The adapter shares checkList, so a state set on the worker shows once notifyItemChanged runs
     * for that index.
     */
    private val adapter = CheckAdapter(checkList)

    private fun startCheck() {
        if (isChecking) return
        isChecking = true
        ThreadUtil.execute {
            for (i in checkList.indices) {
                val checkInfo = checkList[i]
                // A fresh latch for each item lets the worker wait for exactly one reply for this
                // entry.
                val countDownLatch = CountDownLatch(1)
                currentName = checkInfo.name
                // The lambda captures this item's checkInfo and index i, so the reply updates the
                // right row. Calls with any other method name get notImplemented.
                channel.setMethodCallHandler { methodCall: MethodCall, result: MethodChannel.Result ->
                    if (methodCall.method == "testSvgResult") {
                        // The Dart side must send a Boolean here; true means it parsed the data.
                        val isSuc = methodCall.arguments as Boolean
                        if (isSuc) {
                            checkInfo.state = 2
                        } else {
                            checkInfo.state = 3
                            LogUtil.e("解析数据出错:" + checkInfo.path)
                        }
                        handler.post { refreshItem(i) }
                        countDownLatch.countDown()
                        // Counting down releases the worker, which then installs the next item's
                        // handler.
                        result.success(null)
                    } else {
                        result.notImplemented()
                    }
                }
                val svgString = readAsset(checkInfo.path)
                if (svgString != null) {
                    // invokeMethod is posted to handler instead of being called from the worker,
                    // because platform channel calls are made on the main thread.
                    handler.post { sendSvgToChannel(svgString) }
                    // Blocks the worker until the handler above counts down, so items are checked
                    // strictly one after another. With no reply the loop does not advance and
                    // isChecking stays true.
                    countDownLatch.await()
                } else {
                    // A read or decryption failure marks the item failed at once and skips the
                    // wait, since nothing was sent to Flutter.
                    checkInfo.state = 3
                    LogUtil.e("读取数据出错:" + checkInfo.path)
                    handler.post { refreshItem(i) }
                }
            }
            // Cleared after the last item, so another tap runs the whole list again from the
            // start.
            isChecking = false
        }
    }

    private fun refreshItem(index: Int) {
        adapter.notifyItemChanged(index)
    }

    private fun sendSvgToChannel(svgEncode: String) {
        channel.invokeMethod("testSvg", svgEncode)
    }

    /**
     * Reads the whole asset into memory, decrypts it with PathUtil.constantKey and decodes it as UTF-8.
     * Returns null when opening or decryption fails.
     */
    private fun readAsset(path: String): String? {
        var `is`: InputStream? = null
        try {
            `is` = assets.open(path)
        } catch (e: IOException) {
            LogUtil.exception(e)
        }
        // A failure to open is logged above and ends the read with null.
        if (`is` == null) return null
        val baos = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var length = -1
        // Copies the stream in 1024-byte chunks until read returns -1; length holds the number of
        // bytes read on each pass.
        while (`is`.read(buffer, 0, 1024).also { length = it } != -1) {
            baos.write(buffer, 0, length)
        }
        val encryptedData = baos.toByteArray()
        CloseUtil.closeIO(`is`)
        //此文件是加密过的，这里进行解密操作
        try {
            val aesCipher: AesCipher = AesDecryptor(50)
            val decode = aesCipher.decrypt(encryptedData, PathUtil.constantKey.toByteArray(charset("UTF-8")))
            return String(decode, Charset.forName("UTF-8"))
        } catch (e: Exception) {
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
        // Reached only after a decryption failure has been reported to MobclickAgent.
        return null
    }

    override fun onInitView() {
        setContentView(R.layout.check_activity_layout)
        findViewById<BaseRecyclerView>(OrderR.id.recyclerView).toListView()
        findViewById<BaseRecyclerView>(OrderR.id.recyclerView).setAdapter(adapter)
        (findViewById<BaseRecyclerView>(OrderR.id.recyclerView).itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        findViewById<AppCompatImageView>(OrderR.id.ivOrder).setImageResource(R.drawable.ic_work_next)
        // startCheck ignores a tap while a run is active.
        findViewById<AppCompatImageView>(OrderR.id.ivOrder).setOnClickListener { startCheck() }
        flutterFragment = FragmentFactory.createFragment()
        // The fragment is never attached, so the channel is opened on the cached engine itself,
        // under the game's channel name, which startCheck uses to talk to Flutter.
        channel = MethodChannel(FlutterEngineCache.getInstance().get("engine")!!.dartExecutor, "com.ixtafen/poly360")
    }

    /**
     * Builds one check entry per ResDao resource at state 0 and records each name's index, then
     * refreshes the list once at the end.
     */
    override fun onLoadData() {
        val list = ResDao.getList()
        var i = 0
        val len = list.size
        while (i < len) {
            val info = list[i]
            val checkInfo = ImageCheckInfo()
            checkInfo.name = info.name
            checkInfo.path = info.resPath
            checkInfo.state = 0
            indexByName[info.name] = i
            checkList.add(checkInfo)
            i++
        }
        adapter.notifyDataSetChanged()
    }
}
