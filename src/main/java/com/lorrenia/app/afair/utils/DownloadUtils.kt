/*
 * Downloads an APK through the system DownloadManager into the app's external Downloads folder,
 * tracks it, and can launch the system installer for the result. startDownloadApk enqueues the
 * request and then starts two parallel paths. One is a main-thread Handler loop that queries the
 * row every 300 ms and reports a percentage. The other is a completion broadcast receiver that
 * reports the finished file path. mDownloadId, mDownloadProgress and mDownloadStatus are shared by
 * both paths, and they decide when polling stops. Call destroy when done to unregister the
 * receiver and drop pending poll messages.
 */
package com.lorrenia.app.afair.utils

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.melvabex.mvvm_base.utils.FileUtils
import com.melvabex.mvvm_base.utils.LogUtils
import com.lorrenia.app.afair.R

import java.io.File
import java.io.FileNotFoundException

/**
 * apk下载工具类
 */
class DownloadUtils(
    var context: Context,
    private val url: String,
    private val name: String
) {

    /**
     * Every callback is optional: each call site first checks that a listener was assigned.
     * onDownloading receives a whole percentage from 0 to 100.
     */
    interface DownloadListener {
        fun onStartDownload()
        fun onDownloading(progress: Int)
        fun onDownloadComplete(apkFilePath: String)
        fun onDownloadFail()
        fun onDownloadCancel()
    }

    /**
     * Left unassigned until a caller sets it, which is why every use is guarded by an
     * isInitialized check.
     */
    lateinit var mDownloadListener: DownloadListener

    /**
     * UN_DOWNLOAD is both the initial state and the state after a failed poll, and it stops the
     * polling loop.
     */
    enum class DownloadStatus {
        UN_DOWNLOAD,
        DOWNLOADING,
        DOWNLOAD_COMPLETE
    }

    var mDownloadStatus = DownloadStatus.UN_DOWNLOAD

    //下载队列id
    private var mDownloadId: Long = -1

    //下载队列管理
    private var mDownloadManager: DownloadManager? = null

    //下载文件apk路径
    private var mDownloadFilePath: String? = null

    //下载进度更新消息
    private val UPDATE_PROGRESS_FLAG = 100

    //下载进度
    private var mDownloadProgress = 0

    /**
     * Created and registered on the first successful enqueue only, and reused by later downloads
     * until destroy clears it.
     */
    private var mReceiver: BroadcastReceiver? = null

    /**
     * 下载Apk
     */
    fun startDownloadApk() {
        val request = DownloadManager.Request(Uri.parse(url))
        request.setAllowedOverRoaming(true)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        //通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setTitle(context.getString(R.string.app_name))
        request.setDescription(context.getString(R.string.download_new_version, context.getString(R.string.app_name)))
        //显示在下载的内容
        request.setVisibleInDownloadsUi(true)
        // The absolute path is kept so the completion callback and cancelDownload can refer to the
        // same file.
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name)
        mDownloadFilePath = file.absolutePath
        // A leftover file with the same name is removed before the new download targets that path.
        if (file.exists()) {
            file.delete()
        }
        //设置本地目录
        request.setDestinationUri(Uri.fromFile(file))
        // The system service is looked up once and reused by queries, cancel and later downloads.
        if (mDownloadManager == null) {
            mDownloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        }
        try {
            // The returned id filters both the progress queries and the completion broadcasts, so
            // it is set before polling starts.
            mDownloadId = mDownloadManager!!.enqueue(request)
            mDownloadProgress = 0
            updateDownloadProgress()
            mDownloadStatus = DownloadStatus.DOWNLOADING
            if (this::mDownloadListener.isInitialized) {
                mDownloadListener.onStartDownload()
            }
            // Registered only once, so repeated downloads do not stack duplicate receivers.
            if (mReceiver == null) {
                mReceiver = MyDownloadReceiver()
                context.registerReceiver(mReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The enqueue failed, so no polling message was scheduled and the status is left
            // unchanged.
            if (this::mDownloadListener.isInitialized) {
                mDownloadListener.onDownloadFail()
            }
        }
    }

    /**
     * 更新下载进度
     */
    private fun updateDownloadProgress() {
        // Queries right away, then schedules the next tick 300 ms later; mHandler decides whether
        // that tick keeps the loop going.
        startQueryProgress()
        mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS_FLAG, 300)
    }

    /**
     * 查询并更新下载进度
     */
    @SuppressLint("Range")
    private fun startQueryProgress() {
        // No download has been enqueued yet, so there is no row to read.
        if (mDownloadId == -1L)
            return
        val query = DownloadManager.Query()
        query.setFilterById(mDownloadId)
        val cursor = mDownloadManager!!.query(query)
        try {
            if (cursor.moveToFirst()) {
                when (cursor.getInt(
                    cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
                )) {
                    DownloadManager.STATUS_RUNNING -> {
                        // 计算当前下载进度（总大小未知时不算）
                        val total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                        // Total size is still unknown, so this tick reports nothing; the finally
                        // block still closes the cursor.
                        if (total <= 0) return
                        // Multiplying before dividing keeps Long precision, e.g. 5242880 bytes of
                        // 10485760 gives 524288000 / 10485760 = 50.
                        mDownloadProgress = (cursor.getLong(
                            cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                        )
                            * 100
                                / total).toInt()
                        if (this::mDownloadListener.isInitialized) {
                            mDownloadListener.onDownloading(mDownloadProgress)
                        }
                    }
                    // Setting 100 here is what makes the handler stop scheduling further polls.
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        // 当前下载进度提升到100%
                        mDownloadProgress = 100
                        if (this::mDownloadListener.isInitialized) {
                            mDownloadListener.onDownloading(mDownloadProgress)
                        }
                    }
                    // UN_DOWNLOAD makes the handler condition false, so no further poll is
                    // scheduled after this one.
                    DownloadManager.STATUS_FAILED -> {
                        // 下载失败，停止轮询
                        mDownloadStatus = DownloadStatus.UN_DOWNLOAD
                        if (this::mDownloadListener.isInitialized) {
                            mDownloadListener.onDownloadFail()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.d("DownloadManager", e.message.toString())
        } finally {
            cursor.close()
        }
    }

    /**
     * 监听下载进度
     */
    private var mHandler = object : Handler(Looper.getMainLooper()) {
        // Polling continues only while progress is below 100 and no failure has reset the status;
        // cancelDownload and destroy end it by clearing the queue instead.
        override fun handleMessage(msg: Message?) {
            if (msg != null && msg.what == UPDATE_PROGRESS_FLAG) {
                // 更新进度（根据下载的状态，来更新显示；失败后不再轮询）
                if (mDownloadProgress < 100 && mDownloadStatus != DownloadStatus.UN_DOWNLOAD) {
                    updateDownloadProgress()
                }
            }
        }
    }

    /**
     * 广播监听下载的各个状态 检查是否下载完成
     */
    inner class MyDownloadReceiver : BroadcastReceiver() {
        @SuppressLint("Range")
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                val downloadApkId =
                    intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                // The completion broadcast fires for any app's download, so only this instance's
                // id is handled, and the -1 default is rejected.
                if (downloadApkId == mDownloadId && downloadApkId != -1L) {
                    // 判断下载状态是否成功
                    val query = DownloadManager.Query()
                    query.setFilterById(downloadApkId)
                    val cursor = mDownloadManager!!.query(query)
                    try {
                        if (cursor.moveToFirst()) {
                            when (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                                DownloadManager.STATUS_SUCCESSFUL -> {
                                    // Only success is handled here; failure is reported by the
                                    // polling path.
                                    mDownloadStatus = DownloadStatus.DOWNLOAD_COMPLETE
                                    //下载完成 通知监听
                                    if (mDownloadFilePath != null && this@DownloadUtils::mDownloadListener.isInitialized) {
                                        mDownloadListener.onDownloadComplete(mDownloadFilePath!!)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtils.d("DownloadManager", e.message.toString())
                    } finally {
                        cursor.close()
                    }
                }
            }
        }
    }

    /**
     * 安装apk
     */
    fun installApk(apkFilePath: String) {
        val apkFile = File(apkFilePath)
        if (!apkFile.exists()) {
            // Fails fast rather than starting the installer with a missing file.
            throw FileNotFoundException("未发现apk安装文件")
        }
        //转换文件路径
        val apkFileUri = FileUtils.file2Uri(apkFile, context)
        //隐式意图，调用系统安装程序
        val install = Intent(Intent.ACTION_VIEW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //授权一次
            install.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        // Needed because context may not be an Activity, and starting an activity outside one
        // requires a new task.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        //执行的数据类型
        install.setDataAndType(apkFileUri, "application/vnd.android.package-archive")
        context.startActivity(install)
    }

    /**
     * 取消下载
     */
    fun cancelDownload() {
        //mDownloadId不为空时，移除下载源，即移除下载任务
        if (mDownloadManager != null && mDownloadId != -1L) {
            // Removing the task stops the transfer, and the partial file at the stored path is
            // then deleted.
            mDownloadManager!!.remove(mDownloadId)
            mDownloadFilePath?.let {
                val cancelfile = File(it)
                if (cancelfile.exists()) {
                    cancelfile.delete()
                }
            }
        }
        // The listener is notified even when nothing was enqueued.
        if (this::mDownloadListener.isInitialized) {
            mDownloadListener.onDownloadCancel()
        }
        // Drops the pending poll, because the status still allows the loop to continue.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 销毁Receiver
     */
    fun destroy() {
        if (mReceiver != null) {
            // Nulling the field after unregistering lets a later startDownloadApk register a fresh
            // receiver.
            context.unregisterReceiver(mReceiver)
            mReceiver = null
        }
        mHandler.removeCallbacksAndMessages(null)
    }

}
