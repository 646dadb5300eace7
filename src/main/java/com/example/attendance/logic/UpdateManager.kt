/*
 * Checks the backend for a newer build of the running app and asks the user in a dialog. If the
 * user agrees, it downloads the APK into the cache directory with a live progress dialog, verifies
 * the file and hands it to the system installer. checkAndPrompt is the entry point: its worker
 * thread parses the JSON reply, then shows the prompt on the UI thread, and the prompt's positive
 * button calls downloadAndInstall. That method runs download attempts on a second worker thread,
 * posts every UI change through runOnUiThread, and calls installApk only after the package name
 * and signatures match. The shared OkHttp client is the only state kept between calls.
 */
package com.example.attendance.logic

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.example.attendance.R
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * 应用内更新：
 *   1) checkAndPrompt() 异步调用后端 /api/update/check
 *   2) 有新版本 → 弹对话框（版本号 + 更新日志 + 立即更新 / 以后再说）
 *   3) downloadAndInstall() 后台下载 APK 到 cacheDir/update，
 *      下载过程中显示进度对话框（进度条 + 已下载/总大小）
 *   4) 启动 ACTION_VIEW + FileProvider 触发系统安装器
 *   下载失败自动重试 3 次（delay 1.5 s）
 */
object UpdateManager {
    private const val TAG = "UpdateManager"
    /**
     * With 3 the loop tries once and retries at most twice, sleeping only between attempts.
     */
    private const val MAX_DOWNLOAD_ATTEMPTS = 3
    /** 独立的 OkHttp 客户端，读超时 120 s。 */
    private val http = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /** 异步检查更新；有新版本则弹窗；用户同意后内置下载安装。 */
    fun checkAndPrompt(activity: Activity) {
        // If the lookup throws, versionCode falls back to 0, which is sent in the query and lets
        // the newVc check below pass for any positive server code.
        val currentVc: Int = runCatching {
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
        }.getOrDefault(0)
        // Network I/O must stay off the main thread, so the check runs on a plain thread. Any
        // failure, including a malformed JSON body, ends in the catch below, and no dialog is
        // shown.
        Thread {
            try {
                val req = Request.Builder().url("https://www.attendance-server.example/daka/api/update/check?version_code=$currentVc").get().build()
                http.newCall(req).execute().use { resp ->
                    val body = resp.body?.string().orEmpty()
                    // return@use leaves only the use block, which closes the response, so the
                    // check ends without a dialog.
                    if (!resp.isSuccessful || body.isBlank()) return@use
                    val obj = JSONObject(body)
                    if (!obj.optBoolean("has_update", false)) return@use
                    val newVc = obj.optInt("version_code", 0)
                    // This is a second guard besides has_update. A missing version_code reads as
                    // 0, and a reply not above the installed code is ignored: with 12 installed, a
                    // reply of 12 does nothing.
                    if (newVc <= currentVc) return@use
                    val newVn = obj.optString("version_name", "")
                    val note  = obj.optString("release_note", "")
                    val apkUrl = obj.optString("apk_url", "")
                    // Dialogs must be built on the UI thread, so the prompt is posted back to the
                    // activity from the worker.
                    activity.runOnUiThread {
                        AlertDialog.Builder(activity)
                            .setTitle("发现新版本 $newVn")
                            .setMessage((if (note.isNotEmpty()) note else "有新版本可用") + "\n\n当前版本 $currentVc → 新版本 $newVc")
                            .setPositiveButton("立即更新") { _, _ ->
                                if (apkUrl.isNotEmpty()) downloadAndInstall(activity, apkUrl, newVn)
                            }
                            .setNegativeButton("以后再说", null)
                            .show()
                    }
                }
            } catch (e: Throwable) {
                Log.w(TAG, "check update failed", e)
            }
        }.start()
    }

    /** 后台下载 APK 并显示进度 → 完成后用 ACTION_VIEW 调起系统安装器。 */
    private fun downloadAndInstall(activity: Activity, apkUrl: String, versionName: String) {
        // A relative apk_url such as "/files/app.apk" gets the server host prepended. Any value
        // starting with "http" is used as given.
        val fullUrl = if (apkUrl.startsWith("http")) apkUrl else "https://www.attendance-server.example$apkUrl"
        val outDir = File(activity.cacheDir, "update").apply { mkdirs() }
        val outFile = File(outDir, "app_${versionName}_update.apk")

        // 进度对话框
        val progressView = LayoutInflater.from(activity).inflate(R.layout.dialog_update_progress, null)
        val progressBar = progressView.findViewById<ProgressBar>(R.id.progressBar)
        val txtPercent  = progressView.findViewById<TextView>(R.id.txtPercent)
        val txtSize     = progressView.findViewById<TextView>(R.id.txtSize)
        // The dialog is not cancelable, so it closes only through the dismiss calls on the
        // worker's success, rejection or final-failure paths.
        val dlg = AlertDialog.Builder(activity)
            .setTitle("正在下载更新 $versionName")
            .setView(progressView)
            .setCancelable(false)
            .create()
        dlg.show()

        Thread {
            var lastErr: Throwable? = null
            for (attempt in 1..MAX_DOWNLOAD_ATTEMPTS) {
                try {
                    // Each attempt starts from a fresh file, so bytes from a failed attempt never
                    // mix with a new download.
                    if (outFile.exists()) outFile.delete()
                    val req = Request.Builder().url(fullUrl).get().build()
                    http.newCall(req).execute().use { resp ->
                        if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
                        // contentLength is -1 when the response gives no length, and that selects
                        // the indeterminate branch in the progress update.
                        val total = resp.body?.contentLength() ?: -1L
                        val buf = ByteArray(64 * 1024)
                        var downloaded = 0L
                        val input = resp.body?.byteStream() ?: return@use
                        // The stream is written in chunks of up to 64 KiB, and each chunk posts
                        // one progress update to the UI thread.
                        FileOutputStream(outFile).use { ou ->
                            while (true) {
                                val n = input.read(buf)
                                if (n < 0) break
                                ou.write(buf, 0, n)
                                downloaded += n
                                // 快照当前已下载字节数，供 UI 线程使用
                                val soFar = downloaded
                                activity.runOnUiThread {
                                    if (total > 0) {
                                        progressBar.isIndeterminate = false
                                        // For example, 3,276,800 bytes of 6,553,600 gives 50.
                                        // coerceIn keeps the bar and the label within 0..100 even
                                        // if more bytes arrive than announced.
                                        val pct = (soFar * 100 / total).toInt()
                                        progressBar.progress = pct.coerceIn(0, 100)
                                        txtPercent.text = "${pct.coerceIn(0, 100)}%"
                                    } else {
                                        progressBar.isIndeterminate = true
                                        txtPercent.text = "下载中…"
                                    }
                                    txtSize.text = formatSize(soFar) +
                                            (if (total > 0) " / ${formatSize(total)}" else "")
                                }
                            }
                        }
                    }
                    // 安装包须与当前应用同包名、同签名
                    if (!isSignedLikeSelf(activity, outFile)) {
                        // A rejected file is deleted and the thread ends at once, because a
                        // verification failure is not retried.
                        outFile.delete()
                        activity.runOnUiThread {
                            dlg.dismiss()
                            Toast.makeText(activity, "安装包校验失败，已取消更新", Toast.LENGTH_LONG).show()
                        }
                        return@Thread
                    }
                    // 成功
                    activity.runOnUiThread {
                        dlg.dismiss()
                        Toast.makeText(activity, "下载完成，正在安装 $versionName", Toast.LENGTH_SHORT).show()
                        // The install starts after the dialog is dismissed, on the UI thread that
                        // startActivity needs.
                        installApk(activity, outFile)
                    }
                    return@Thread
                } catch (e: Throwable) {
                    // Every thrown error, including the HTTP status exception above, lands here.
                    // Only the latest is kept for the final toast.
                    lastErr = e
                    Log.e(TAG, "download attempt $attempt/$MAX_DOWNLOAD_ATTEMPTS failed", e)
                    // There is no sleep after the last attempt, so the failure toast follows
                    // immediately.
                    if (attempt < MAX_DOWNLOAD_ATTEMPTS) {
                        activity.runOnUiThread { txtPercent.text = "下载失败，重试 $attempt/$MAX_DOWNLOAD_ATTEMPTS…" }
                        Thread.sleep(1500L)
                    }
                }
            }
            // 全部失败
            activity.runOnUiThread {
                dlg.dismiss()
                Toast.makeText(activity, "下载失败：${lastErr?.message}", Toast.LENGTH_LONG).show()
            }
        }.start()
    }

    /**
     * Units are binary: 1536 bytes gives "1.5 KB", 5,242,880 gives "5.0 MB", and values below 1024
     * are shown as raw bytes.
     */
    private fun formatSize(bytes: Long): String = when {
        bytes >= 1024 * 1024 -> "%.1f MB".format(bytes / 1024.0 / 1024.0)
        bytes >= 1024        -> "%.1f KB".format(bytes / 1024.0)
        else                 -> "$bytes B"
    }

    @Suppress("DEPRECATION")
    private fun isSignedLikeSelf(activity: Activity, apkFile: File): Boolean = runCatching {
        val pm = activity.packageManager
        val archive = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != activity.packageName) return false
        val own = pm.getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES).signatures
        val other = archive.signatures
        if (own.isNullOrEmpty() || other.isNullOrEmpty()) return false
        // Set equality ignores the order and any repeats of the certificates.
        own.toSet() == other.toSet()
    }.getOrDefault(false)

    private fun installApk(activity: Activity, apkFile: File) {
        // getUriForFile needs a provider registered under this authority whose configured paths
        // cover cacheDir/update.
        val uri = FileProvider.getUriForFile(activity, "com.example.attendance.fileprovider", apkFile)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // FileProvider + MIME 类型是 Android 安装 APK 必须显式声明的两件套
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The intent is started from an activity context but is flagged to open the installer
            // in its own task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // 让系统安装器能从外部 App 读到该 URI（Android 系统要求）
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        // If the installer cannot be launched, the user is shown the file path so the APK can be
        // installed by hand.
        runCatching { activity.startActivity(intent) }
            .onFailure {
                Toast.makeText(activity, "无法启动安装器，请手动安装 APK：${apkFile.absolutePath}", Toast.LENGTH_LONG).show()
            }
    }
}
