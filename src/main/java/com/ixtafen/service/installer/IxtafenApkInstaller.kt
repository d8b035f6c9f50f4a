/*
 * Downloads an APK with the system DownloadManager and opens the installer on it, with all state
 * held in one singleton. downloadApk enqueues the request on a background thread and starts a
 * one-thread scheduler that runs checkDownloadProgress every second, passing status and progress
 * to the callback. Success or failure ends in downloadComplete, which stops polling, unregisters
 * the receiver and clears isDownloading. On success, untilTempApk renames apk/<hash>_temp.apk to
 * apk/<hash>.apk before installApk opens it.
 */
package com.ixtafen.service.installer

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.service.core.FileDownloader
import com.ixtafen.service.core.ServiceLog
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object IxtafenApkInstaller {
    /**
     * Assigned only when a download is enqueued. checkDownloadProgress reads it only when
     * downloadId > 0, and downloadId is set right after this assignment.
     */
    private lateinit var dm: DownloadManager
    /**
     * Id returned by enqueue. 0 means there is no task to poll, and it is reset to 0 when the task
     * disappears.
     */
    private var downloadId: Long = 0
    private val downloadQuery = DownloadManager.Query()
    /**
     * Set only by destroy and never cleared. While it is true, the receiver does the status check
     * that the stopped poller no longer does.
     */
    private var isDestroy = false
    /**
     * While true, further downloadApk calls return at once without calling their callback.
     */
    private var isDownloading = false
    private var scheduledExecutorService: ScheduledExecutorService? = null
        private var receiver = DownloadBroadcastReceiver()

    /**
     * Latest download URL, kept for the receiver, which has no other source for it.
     */
    private var downloadUrl = ""

    @JvmStatic
    fun downloadApk(context: Context, url: String, callback: InstallApkCallback) {
        if (isDownloading) return
        isDownloading = true
        downloadUrl = url
        // Callbacks therefore arrive on this thread or on the scheduler thread, not on the
        // caller's thread.
        Thread {
            // Only the finished apk/<hash>.apk counts, so a leftover temp file does not stop a new
            // download.
            if (!existsApk(context, url)) {
                val md5 = FileDownloader.getUrlMd5(url)
                val uri = Uri.parse(url)
                // The target path apk/<hash>_temp.apk under the external Downloads directory is
                // the one deleted on failure and renamed on success.
                val request = DownloadManager.Request(uri)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(
                        context,
                        Environment.DIRECTORY_DOWNLOADS,
                        "apk/${md5}_temp.apk"
                    )
                    .setTitle("${getAppName(context)}升级包")
                    .setMimeType("application/vnd.android.package-archive")
                dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                downloadId = dm.enqueue(request)

                // The first check runs at once, then one second after each check ends, until the
                // scheduler is shut down.
                scheduledExecutorService = Executors.newScheduledThreadPool(1)
                scheduledExecutorService?.scheduleWithFixedDelay(object : Runnable {
                            override fun run() {
                                checkDownloadProgress(context, url, callback)
                            }
                        }, 0, 1, TimeUnit.SECONDS)
                // Registered here, but onReceive ignores it until destroy has been called.
                context.registerReceiver(
                    receiver,
                    IntentFilter((DownloadManager.ACTION_DOWNLOAD_COMPLETE))
                )
            } else {
                // A finished file already exists, so progress 1 is reported and installApk gets no
                // path, which leaves the files unmoved.
                isDownloading = false
                callback.onCallback(DownloadManager.STATUS_SUCCESSFUL, 1f)
                installApk(context, url, null)
            }
        }.start()
    }

    //检查下载状态
    private fun checkDownloadProgress(context: Context, url: String, callback: InstallApkCallback?) {
        if (downloadId > 0) {
            downloadQuery.setFilterById(downloadId)
            val cursor = dm.query(downloadQuery)
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndexStatus = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val columnIndexTotalSize =
                    cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                val columnIndexLocationUri = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                val columnIndexDownloadBytes =
                    cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                val status = cursor.getInt(columnIndexStatus)
                ServiceLog.info("IxtafenLog", "STATUS=$status")
                when (status) {
                    DownloadManager.STATUS_SUCCESSFUL -> { // 下载完成
                        callback?.onCallback(status, 1f)
                        // Shutting the scheduler down before installing keeps later ticks from
                        // opening the installer again.
                        downloadComplete(context)
                        // From N on, the path comes from the local URI column; below N, the local
                        // filename column is read instead.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            val uri = Uri.parse(cursor.getString(columnIndexLocationUri))
                            installApk(context, url, uri.path)
                        } else {
                            installApk(
                                context,
                                url,
                                cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME))
                            )
                        }
                    }

                    // The partial file and a sibling .js file are deleted, and the task is
                    // removed, before the failure is reported.
                    DownloadManager.STATUS_FAILED -> { // 下载失败
                            val md5 = FileDownloader.getUrlMd5(url)
                            val tempFile = File(
                                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                "apk/${md5}_temp.apk"
                            )
                            val tempFileJs = File(
                                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                "apk/${md5}_temp.apk.js"
                            )
                            if (tempFile.exists()) {
                                tempFile.delete()
                            }
                            if (tempFileJs.exists()) {
                                tempFileJs.delete()
                            }
                        //在数据库里删除任务
                            dm.remove(downloadId)
                        callback?.onCallback(DownloadManager.STATUS_FAILED, 1f)
                        downloadComplete(context)
                    }

                    else -> { // 其他状态
                        // Progress is bytes so far divided by total size, e.g. 512000 of 2048000
                        // bytes gives 0.25.
                        val total = cursor.getInt(columnIndexTotalSize)
                        val progress = cursor.getInt(columnIndexDownloadBytes)
                        callback?.onCallback(status, progress.toFloat() / total)
                    }
                }
            } else {
                // No row for the id means the task is gone, which is reported as a failure with
                // progress 0.
                ServiceLog.info("IxtafenLog", "Download Failed")
                downloadId = 0
                callback?.onCallback(DownloadManager.STATUS_FAILED, 0f)
                downloadComplete(context)
            }
            cursor?.close()
        }
    }

    /**
     * Each step catches its own exception, so a call made after the receiver is unregistered still
     * clears isDownloading.
     */
    private fun downloadComplete(context: Context) {
        try {
            if (scheduledExecutorService != null && !scheduledExecutorService!!.isShutdown) {
                scheduledExecutorService?.shutdown()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

        try {
            context.unregisterReceiver(receiver)
        }catch (e:Exception){
            e.printStackTrace()
        }

        isDownloading = false
    }

    //下载监听
    private class DownloadBroadcastReceiver : BroadcastReceiver() {
        /**
         * Runs for any download-complete broadcast, not only this task's, and checks the stored
         * downloadId without a callback.
         */
        override fun onReceive(context: Context, intent: Intent) {
            //已销毁、轮询停止后，由下载完成的广播检查下载状态
            if (downloadUrl.isNotEmpty() && isDestroy) {
                checkDownloadProgress(context, downloadUrl, null)
            }
        }
    }

    @JvmStatic
    fun installApk(context: Context, url: String, localPath: String?): Boolean {
        // The file is moved to its final name first, and the installer opens only if that file
        // exists.
        val file = untilTempApk(context, url, localPath)

        if (file.exists()) {
            return try {
                // From N on, a FileProvider content URI with read permission is used. If no
                // provider has this authority, the exception is caught and false is returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val authority = context.packageName + ".service.installer.fileprovider"
                    val uri = FileProvider.getUriForFile(
                        context,
                        authority,
                        file
                    )
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(uri, "application/vnd.android.package-archive")
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // NEW_TASK lets a non-Activity context, such as the receiver's, start the
                    // installer.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW)
                    val uri = Uri.fromFile(file)
                    intent.setDataAndType(uri, "application/vnd.android.package-archive")
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
                true
            } catch (e: Exception) {
                IxtafenLog.e("安装失败", e)
                false
            }
        }

        return false
    }

    /**
     * Always returns apk/<hash>.apk. An existing localPath file is renamed to it; if that path is
     * missing, the temp file is renamed instead. An existing final file is never overwritten, and
     * a null or empty path moves nothing.
     */
    private fun untilTempApk(context: Context, url: String, localPath: String?): File {
        val md5 = FileDownloader.getUrlMd5(url)
        val tempFile = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            "apk/${md5}_temp.apk"
        )
        val file = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            "apk/$md5.apk"
        )

        if (!localPath.isNullOrEmpty()) {
            val localFile = File(localPath)
            if (localFile.exists()) {
                //已经获得了原始文件，这时候需要把他重命名为要存放的文件
                if (!file.exists()) {
                    localFile.renameTo(file)
                }
            } else {
                if (tempFile.exists()) {
                    if (!file.exists()) {
                        tempFile.renameTo(file)
                    }
                }
            }
        }

        return file
    }

    @JvmStatic
    fun existsApk(context: Context, url: String): Boolean {
        val md5 = FileDownloader.getUrlMd5(url)
        val tempFile = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            "apk/${md5}.apk"
        )

        return tempFile.exists()
    }

    /**
     * state receives DownloadManager status values, and calls come from the download thread or the
     * scheduler thread.
     */
    fun interface InstallApkCallback {
        /**
         * @param state 回调(升级组件)状态：
         * 1              等待中
         * 2              下载中
         * 4              已暂停
         * 8              下载完成
         * 16             下载失败
         * @param progress 下载进度
         */
        fun onCallback(state: Int, progress: Float)
    }

    /**
     * If the label cannot be read or is not a String, the empty name is returned and the
     * notification title is only the fixed suffix.
     */
    private fun getAppName(context: Context): String {
        var applicationName = ""
        try {
            val packageManager = context.packageManager
            val applicationInfo = context.applicationInfo
            applicationName = packageManager.getApplicationLabel(applicationInfo) as String
        } catch (_: Exception) {
        }
        return applicationName
    }

    @JvmStatic
    fun destroy() {
        // Stops polling but leaves the receiver registered, so a later completion broadcast runs
        // the check through onReceive.
        scheduledExecutorService?.shutdown()
        scheduledExecutorService = null
        isDestroy = true
        isDownloading = false
    }
}
