/*
 * Implements in-app updating. check fetches a JSON release descriptor on a worker thread, compares
 * its versionCode with the installed build and posts an update dialog to the main thread.
 * Confirming the dialog calls downloadAndInstall, which streams the APK to a file on a second
 * thread, posts progress back and then passes the file to installApk. The flags cancelled and
 * lastPromptedCode are written and read from both the UI thread and worker threads, hence
 * @Volatile. Dialogs and toasts reached from worker threads go through runOnUi or toast.
 */
package com.dalmevia.rewards.native_.core

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.FileProvider
import com.dalmevia.rewards.BuildConfig
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONObject

/**
 * 应用内更新：
 * 1) GET {baseUrl}/app-release.json 拿到最新 versionCode/versionName/apk/note/force
 * 2) 与当前 versionCode 比较，有新版 → 弹窗（强制更新则不可取消）
 * 3) 用户确认 → 用 HttpURLConnection 把 APK 下到应用私有 Downloads 目录
 * 4) Android 8+ 检查 canRequestPackageInstalls，没授权就引导去设置开「安装未知应用」
 * 5) FileProvider 出 content:// URI，触发系统安装器覆盖安装
 */
object Updater {

    /**
     * Set by the progress dialog's cancel button on the main thread and read by the download
     * thread. It only stops progress updates and the install step; the transfer itself runs to
     * completion.
     */
    @Volatile
    private var cancelled = false

    /**
     * Bound to the main looper, so posted blocks run on the UI thread whichever thread calls
     * runOnUi.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 检查更新。manual=true 表示用户手动点的（没新版要提示）；false 表示启动静默检查 */
    fun check(context: Context, manual: Boolean) {
        thread(name = "updater") {
            try {
                val baseUrl = Api.baseUrl
                // The timestamp query makes each request URL distinct, so a cache along the way
                // cannot answer with an old descriptor.
                val url = "$baseUrl/app-release.json?t=${System.currentTimeMillis()}"
                val raw = httpGet(url)
                // A null here means a non-2xx status. Connection and parse errors throw instead
                // and end in the catch below.
                if (raw == null) {
                    if (manual) toast(context, "检查失败：无法访问版本信息，请检查网络")
                    return@thread
                }
                val r = JSONObject(raw)
                // Missing fields fall back to defaults. A missing versionCode becomes 0, which is
                // treated as not newer, so the check reports up to date.
                val remoteCode = r.optInt("versionCode", 0)
                val remoteName = r.optString("versionName", "")
                val apk = r.optString("apk", "app-release.apk")
                val note = r.optString("note", "")
                val force = r.optBoolean("force", false)
                val apkSize = r.optString("apkSize", "")

                // Example: with installed code 12, a remote 12 stops here and a remote 13 goes on
                // to the prompt.
                if (remoteCode <= BuildConfig.VERSION_CODE) {
                    if (manual) toast(context, "已是最新版本 v${BuildConfig.VERSION_NAME}")
                    return@thread
                }
                // 静默检查时，同一个新版本只提示一次
                if (!manual && remoteCode == lastPromptedCode) return@thread
                // This is recorded on manual checks too, so a later silent check for the same code
                // stays quiet.
                lastPromptedCode = remoteCode

                // An apk value starting with http is used as a full URL. Any other value is a path
                // under baseUrl; the default gives baseUrl/app-release.apk.
                val apkUrl = if (apk.startsWith("http")) apk else "$baseUrl/$apk"
                val sizeHint = if (apkSize.isNotEmpty()) "（$apkSize）" else ""
                runOnUi {
                    val b = AlertDialog.Builder(context)
                        .setTitle("发现新版本 v$remoteName")
                        .setMessage((note.ifEmpty { "有新版本可用，建议更新后使用。" }) +
                                "\n\n当前版本 v${BuildConfig.VERSION_NAME} → 新版本 v$remoteName$sizeHint")
                        .setPositiveButton("立即更新") { _, _ ->
                            downloadAndInstall(context, apkUrl)
                        }
                    // A forced update gets no dismiss button and ignores back presses and outside
                    // taps, leaving only the update action.
                    if (force) {
                        b.setCancelable(false)
                    } else {
                        b.setNegativeButton("稍后") { d, _ -> d.dismiss() }
                    }
                    b.show()
                }
            } catch (e: Exception) {
                if (manual) toast(context, "检查更新失败：${e.message}")
            }
        }
    }

    @Volatile
    private var lastPromptedCode = 0

    /** 下载 APK 到应用私有目录，完成后弹安装 */
    private fun downloadAndInstall(context: Context, apkUrl: String) {
        // 进度弹窗：显示下载中的百分比（取消=不再刷新进度，下载结束后删掉文件、不安装）
        val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
        // Reset before each download so a cancel from an earlier attempt does not carry over.
        cancelled = false
        val progressDlg = AlertDialog.Builder(context)
            .setTitle("正在下载新版本")
            .setMessage("请保持网络畅通，下载完成后会进入安装")
            .setView(bar)
            .setCancelable(false)
            .setNegativeButton("取消") { _, _ -> cancelled = true }
            .create()
        progressDlg.show()

        thread(name = "updater-dl") {
            try {
                // Uses the internal files directory when app-specific external storage is
                // unavailable.
                val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
                val file = File(dir, "cps_update.apk")
                file.delete()
                downloadToFile(apkUrl, file) { pct ->
                    runOnUi { if (!cancelled) { bar.progress = pct; progressDlg.setMessage("已完成 $pct%，请保持网络畅通") } }
                }
                if (cancelled) { file.delete(); runOnUi { progressDlg.dismiss() }; return@thread }
                // Files under 1024 bytes are treated as a failed download and reported through the
                // catch below.
                if (!file.exists() || file.length() < 1024) throw Exception("下载文件不完整")
                runOnUi {
                    progressDlg.dismiss()
                    try { installApk(context, file) }
                    catch (e: Exception) { toast(context, "拉起安装失败：${e.message}（可到文件管理器手动安装）") }
                }
            } catch (e: Exception) {
                runOnUi { progressDlg.dismiss(); toast(context, "更新失败：${e.message}") }
            }
        }
    }

    /** FileProvider 安装（含 8.0+ 未知来源授权引导） */
    private fun installApk(context: Context, file: File) {
        // When the permission is not granted, no install happens. The user must grant it and then
        // tap update again, which downloads again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !context.packageManager.canRequestPackageInstalls()) {
            toast(context, "请在设置里允许「安装未知应用」，然后重新点击更新")
            try {
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${context.packageName}"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {}
            return
        }
        // getUriForFile throws if the file lies outside the provider's configured paths; the
        // caller at 119 turns that into a toast.
        val uri = FileProvider.getUriForFile(context, "${BuildConfig.APPLICATION_ID}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // NEW_TASK is needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Returns the body only for a 2xx status. Connect and read failures propagate to the caller.
     */
    private fun httpGet(url: String): String? {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10000
            readTimeout = 15000
            instanceFollowRedirects = true
            useCaches = false
        }
        conn.connect()
        return try {
            if (conn.responseCode !in 200..299) null
            else BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).use { it.readText() }
        } finally { conn.disconnect() }
    }

    /** 下载 URL 到文件；onProgress(0..100) 按实际字节回报百分比 */
    private fun downloadToFile(url: String, out: File, onProgress: ((Int) -> Unit)? = null) {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15000
            readTimeout = 120000
            instanceFollowRedirects = true
            useCaches = false
        }
        conn.connect()
        try {
            if (conn.responseCode !in 200..299) throw Exception("HTTP ${conn.responseCode}")
            // A missing length gives -1, and progress is then never reported.
            val total = conn.contentLength  // -1 = 未知
            var done = 0L
            conn.inputStream.use { input ->
                out.outputStream().use { output ->
                    val buf = ByteArray(8 * 1024)
                    var n: Int
                    while (input.read(buf).also { n = it } != -1) {
                        output.write(buf, 0, n)
                        done += n
                        // Multiplying as Long avoids overflow. Example: done 5,242,880 of total
                        // 10,485,760 gives 50.
                        if (total > 0 && onProgress != null) onProgress(((done * 100) / total).toInt())
                    }
                    output.flush()
                }
            }
        } finally { conn.disconnect() }
    }

    private fun toast(context: Context, msg: String) {
        runOnUi { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    }
    private fun runOnUi(block: () -> Unit) {
        // Runs inline when already on the main thread, so calls from dialog button handlers
        // execute at once instead of being queued.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
