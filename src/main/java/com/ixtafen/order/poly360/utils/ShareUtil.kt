/*
 * Connects share buttons to sharing, saving and permission handling for a screen, with a
 * ShareListener supplying views, files and texts and receiving each outcome. bindClickListeners
 * puts a click handler on each tag's view. A click records the tag, checks that the tag is
 * enabled, and then either requests storage permission or asks the listener to prepare a file. The
 * prepared path reaches shareByTag, which sends it to a chosen app, a system chooser, or the media
 * store. If permission was missing, the activity must forward onRequestPermissionsResult, which
 * resumes the recorded tag.
 */
package com.ixtafen.order.poly360.utils

import analytics.StatsLogger
import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.utils.ShareUtil.Companion.TagShareEnum
import com.cyvanix.framework.base.BaseApplication
import com.cyvanix.framework.utils.DeviceUtil
import com.cyvanix.framework.utils.FileUtil
import com.cyvanix.framework.utils.Tools
import java.io.File
import java.io.FileNotFoundException
import java.util.Locale

class ShareUtil(private val activity: Activity, private val shareListener: ShareListener) {
    /**
     * Only permission results carrying this code are handled by onRequestPermissionsResult.
     */
    private val requestCode = 1001
    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Set on every click before the enabled and permission checks, and never cleared, so a granted
     * permission resumes the most recently clicked tag.
     */
    private var pendingTag: TagShareEnum? = null

    interface ShareListener {
        fun getShareView(tag: TagShareEnum): View?
        fun isShareEnabled(tag: TagShareEnum): Boolean
        /**
         * The Int passed to the callback matters only for LOCAL: 0 saves an image, 1 saves a
         * video.
         */
        fun prepareFile(tag: TagShareEnum, callback: (Int, String) -> Unit)
        fun getTip(tag: TagShareEnum): String
        fun getAuthority(): String
        fun onShareSuccess(tag: TagShareEnum)
        fun onSaved(type: Int, path: String)
        fun onShareFail(tag: TagShareEnum)
        fun onPermissionDenied()
        fun onPermissionGranted()
        fun onPermissionRationale()
        fun onFileNotFind(path: String)
    }

    /**
     * Tags whose view is null get no handler. Returns this so the call can be chained after
     * construction.
     */
    fun bindClickListeners(): ShareUtil {
        TagShareEnum.values().forEach { tag ->
            shareListener.getShareView(tag)?.setOnClickListener(OnShareViewClickListener(tag))
        }
        return this
    }

    private inner class OnShareViewClickListener(private val tag: TagShareEnum) : View.OnClickListener {
        override fun onClick(v: View) {
            // These stats are logged before the enabled check, so they are counted even when the
            // tag is disabled.
            if (v.id == R.id.ivSaveLocal) {
                StatsLogger.logEvent("level_fin_save")
            } else if (v.id == R.id.ivShareOrder) {
                StatsLogger.logEvent("level_fin_share")
            }
            pendingTag = tag
            if (!shareListener.isShareEnabled(tag)) return
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                // No file is prepared on this path. Work continues in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, permissions, requestCode)
            } else {
                shareListener.prepareFile(tag) { type, path ->
                    shareByTag(type, tag, path)
                }
            }
        }
    }

    /**
     * Every path that gets past the guards ends in exactly one outcome callback: onFileNotFind,
     * onShareFail, or onShareSuccess. LOCAL also fires onSaved first.
     */
    private fun shareByTag(type: Int, tag: TagShareEnum, path: String) {
        // Returns with no listener callback when Tools.cantOnclik() reports true.
        if (Tools.cantOnclik()) return
        if (!FileUtil.exists(path)) {
            shareListener.onFileNotFind(path)
            return
        }
        when (tag) {
            TagShareEnum.FACEBOOK -> {
                if (!shareToPackage(activity, "com.facebook.katana", path, shareListener.getTip(tag))) {
                    shareListener.onShareFail(tag)
                    return
                }
            }
            TagShareEnum.TWI -> {
                if (!shareToPackage(activity, "com.twitter.android", path, shareListener.getTip(tag))) {
                    shareListener.onShareFail(tag)
                    return
                }
            }
            // A type other than 0 or 1 saves nothing, but the flow still reaches onShareSuccess.
            TagShareEnum.LOCAL -> when (type) {
                0 -> saveImageLocally(path)
                1 -> insertVideoIntoMediaStore(path)
            }
            TagShareEnum.INSTAGRAM -> {
                if (!shareToPackage(activity, "com.instagram.android", path, shareListener.getTip(tag))) {
                    shareListener.onShareFail(tag)
                    return
                }
            }
            TagShareEnum.ORDER -> {
                // The result is ignored. With a null target the chooser always opens and the
                // method returns true.
                shareToPackage(activity, null, path, shareListener.getTip(tag))
            }
        }
        // Not reached after a failed targeted share, which reports only onShareFail.
        shareListener.onShareSuccess(tag)
    }

    private fun shareToPackage(
            context: Context,
            targetPackage: String?,
            path: String,
            subject: String
    ): Boolean {
        val shareIntent = Intent(Intent.ACTION_SEND)
        when {
            path.endsWith(".jpg") || path.endsWith(".png") -> shareIntent.type = "image/*"
            path.endsWith(".mp4") -> shareIntent.type = "video/mp4"
        }
        val authority = shareListener.getAuthority()
        val file = File(path)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, authority, file) // uri path
        } else {
            FileProvider.getUriForFile(context, authority, file)
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        // The grant flags let the receiving app open the content URI without storage permission of
        // its own.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // A null target skips the app query and offers every app in the chooser.
        var found = targetPackage == null
        if (targetPackage != null) {
            val resInfo = context.packageManager.queryIntentActivities(shareIntent, 0)
            if (resInfo.isNotEmpty()) {
                for (packageInfo in resInfo) {
                    // Only the installed names are lowercased, so targetPackage must already be
                    // lowercase to match. For example, com.facebook.katana matches an app whose
                    // package name ends with that string. The first match wins.
                    if (packageInfo.activityInfo.packageName.lowercase(Locale.getDefault()).endsWith(targetPackage) ||
                            packageInfo.activityInfo.name.lowercase(Locale.getDefault()).endsWith(targetPackage)) {
                        shareIntent.setPackage(packageInfo.activityInfo.packageName)
                        found = true
                        break
                    }
                }
            }
        }
        if (found) {
            // After setPackage, the chooser offers only the matched app's activities.
            context.startActivity(Intent.createChooser(shareIntent, subject))
        }
        return found
    }

    /**
     * The activity must forward its results here. Only the first permission and the first grant
     * result are examined.
     */
    fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        if (requestCode == this.requestCode) {
            if (permissions.isNotEmpty() &&
                    permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareListener.onPermissionGranted()
                // pendingTag is read again when the callback runs, so a click that happens in
                // between changes which tag is shared.
                pendingTag?.let { tag ->
                    shareListener.prepareFile(tag) { type, path ->
                        shareByTag(type, pendingTag!!, path)
                    }
                }
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )) {
                    // 用户点击禁止后不再询问时执行的代码
                    shareListener.onPermissionDenied()
                } else {
                    // 用户拒绝权限执行的代码(在可以继续询问的情况下，即在没有点击不再询问时执行的代码)
                    shareListener.onPermissionRationale()
                }
            }
        }
    }

    /**
     * All three dates use the same timestamp. DATA holds the absolute path and SIZE the current
     * file length.
     */
    private fun createVideoContentValues(file: File, timeMillis: Long): ContentValues {
        // 创建视频文件信息集合
        val videoContentValues = ContentValues()
        // 填充视频文件属性
        videoContentValues.put(MediaStore.Video.Media.TITLE, file.name)
        videoContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
        videoContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        videoContentValues.put(MediaStore.Video.Media.DATE_TAKEN, timeMillis)
        videoContentValues.put(MediaStore.Video.Media.DATE_MODIFIED, timeMillis)
        videoContentValues.put(MediaStore.Video.Media.DATE_ADDED, timeMillis)
        videoContentValues.put(MediaStore.Video.Media.DATA, file.absolutePath)
        videoContentValues.put(MediaStore.Video.Media.SIZE, file.length())
        return videoContentValues
    }

    /**
     * The listener hears onSaved(0) even when MediaInserter throws FileNotFoundException, because
     * the exception is only printed.
     */
    private fun saveImageLocally(path: String) {
        val targetFile = File(path)
        try {
            MediaInserter.insertImage(BaseApplication.context, path, targetFile.name, DeviceUtil.getAppName(), path)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        shareListener.onSaved(0, path)
    }

    /**
     * Inserts a row into the external video collection, then broadcasts a scan-file intent with
     * the returned URI. The listener then receives onSaved(1) with the original path.
     */
    private fun insertVideoIntoMediaStore(videoPath: String) {
        val file = File(videoPath)
        val contentResolver: ContentResolver = activity.contentResolver
        val videoContentValues = createVideoContentValues(file, System.currentTimeMillis())
        // 将视频文件信息添加到多媒体数据库
        val videoUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoContentValues)
        // 更新多媒体数据库
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, videoUri)
        BaseApplication.context.sendBroadcast(intent)
        shareListener.onSaved(1, videoPath)
    }

    companion object {
        /**
         * Same matching and chooser logic as shareToPackage, but the authority is passed in, so no
         * ShareUtil instance or listener is needed. The tip becomes the chooser title.
         */
        fun shareViaIntent(
                context: Context,
                targetPackage: String?,
                path: String,
                tip: String,
                authority: String
        ): Boolean {
            val shareIntent = Intent(Intent.ACTION_SEND)
            when {
                path.endsWith(".jpg") || path.endsWith(".png") -> shareIntent.type = "image/*"
                path.endsWith(".mp4") -> shareIntent.type = "video/mp4"
            }
            val file = File(path)
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(context, authority, file) // uri path
            } else {
                FileProvider.getUriForFile(context, authority, file)
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            var found = targetPackage == null
            if (targetPackage != null) {
                val resInfo = context.packageManager.queryIntentActivities(shareIntent, 0)
                if (resInfo.isNotEmpty()) {
                    for (packageInfo in resInfo) {
                        if (packageInfo.activityInfo.packageName.lowercase(Locale.getDefault()).endsWith(targetPackage) ||
                                packageInfo.activityInfo.name.lowercase(Locale.getDefault()).endsWith(targetPackage)) {
                            shareIntent.setPackage(packageInfo.activityInfo.packageName)
                            found = true
                            break
                        }
                    }
                }
            }
            if (found) {
                context.startActivity(Intent.createChooser(shareIntent, tip))
            }
            return found
        }

        /**
         * bindClickListeners asks the listener for a view for every constant, and shareByTag picks
         * each one's share route.
         */
        enum class TagShareEnum {
            LOCAL,
            FACEBOOK,
            INSTAGRAM,
            TWI,
            ORDER,
        }
    }
}
