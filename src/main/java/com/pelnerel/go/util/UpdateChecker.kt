/*
 * Checks a remote JSON manifest for a newer build and, when one exists, downloads the APK and
 * hands it to the system installer. check fetches the manifest on the background executor, records
 * the check time in shared preferences, and posts the parsed VersionInfo to the main thread, where
 * showCheckResult chooses between a toast and showPrompt. Accepting the prompt calls download,
 * which streams the file into the cache directory on the same executor while posting progress. On
 * success it calls install; on failure it shows a retry dialog.
 */
package com.pelnerel.go.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.pelnerel.go.BuildConfig
import com.pelnerel.go.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * 自更新：拉取版本清单 JSON，比较 versionCode，发现新版则下载 APK 并调起系统安装器。
 *
 * 清单字段：versionCode / versionName / url / size / notes / force
 */
object UpdateChecker {

    // 版本清单地址
    private const val ENDPOINT = "https://updates.example/shuangxiugou/shuangxiugou-version.json"

    /**
     * parse only builds one when versionCode is positive and url is non-blank, so later code can
     * rely on both.
     */
    data class VersionInfo(
        val versionCode: Int,
        val versionName: String,
        val url: String,
        val size: Long,
        val notes: String,
        val force: Boolean
    )

    /**
     * Shared by the manifest fetch and the APK download; the read timeout applies to each socket
     * read, not to the whole download.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * A single worker thread runs tasks in submission order, so a check and a download never run
     * at the same time.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Used to post UI work from executor tasks back to the main thread.
     */
    private val main by lazy { Handler(Looper.getMainLooper()) }

    private const val PREFS = "update_prefs"
    private const val KEY_LAST_CHECK = "last_check_ms"
    /**
     * Equals 86,400,000 ms and is compared against the stored timestamp in isDue.
     */
    private const val CHECK_INTERVAL_MS = 24 * 60 * 60 * 1000L  // 启动自动检查：24 小时一次

    /**
     * @param silent true=启动自动检查：受 24h 节流，无更新或失败时不提示；
     *   false=手动检查：总是拉取，并用 Toast 给出结果（有更新时弹窗）。
     */
    fun check(activity: Activity, silent: Boolean = false) {
        // 启动自动检查：不到 24h 直接跳过；点按钮没有此节流
        if (silent && !isDue(activity)) return

        // info and errorMsg are set on the worker thread and only read by the lambda posted after
        // the work finishes.
        executor.execute {
            var info: VersionInfo? = null
            var errorMsg: String? = null
            try {
                val req = Request.Builder()
                    .url("$ENDPOINT?t=${System.currentTimeMillis()}") // 绕过缓存
                    .header("User-Agent", "Shuangxiugou/${BuildConfig.VERSION_NAME}")
                    .build()
                // use closes the response even when reading the body or parsing throws.
                client.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) { errorMsg = "HTTP ${resp.code}" }
                    else {
                        val body = resp.body?.string().orEmpty()
                        info = parse(body)
                        // A successful response with malformed or incomplete JSON is reported as a
                        // format error rather than as up to date.
                        if (info == null) errorMsg = "版本清单格式异常"
                    }
                }
            } catch (e: Exception) {
                // A null exception message falls back to the generic network text.
                errorMsg = e.message ?: "网络不可用"
            }
            // Recorded after failures as well as successes, so a failed silent check waits another
            // 24 hours, and a manual check also resets the timer.
            markChecked(activity)
            // showCheckResult shows toasts and dialogs, so it is posted to the main thread.
            main.post { showCheckResult(activity, info, silent, errorMsg) }
        }
    }

    /** 在主线程展示检查结果：静默模式保持安静；点按钮模式用 Toast 给反馈 */
    private fun showCheckResult(activity: Activity, info: VersionInfo?, silent: Boolean, err: String?) {
        // The activity may have closed during the request, in which case nothing is shown.
        if (activity.isFinishing) return
        // Covers a failed fetch, an invalid manifest and a remote code that is not greater; equal
        // codes, such as 42 and 42, count as up to date.
        if (!isNewer(BuildConfig.VERSION_CODE, info)) {
            if (!silent) {
                toast(activity, if (err != null) "检查更新失败：$err" else "已是最新版本 ${BuildConfig.VERSION_NAME}")
            }
            return
        }
        // 有更新：弹提示
        showPrompt(activity, info!!)
    }

    /**
     * Missing keys fall back to the opt defaults; a missing or zero versionCode, a blank url or
     * any JSON syntax error yields null. versionName defaults to the code as text, e.g. "57".
     */
    fun parse(json: String): VersionInfo? = try {
        val o = JSONObject(json)
        val code = o.optInt("versionCode", 0)
        val url = o.optString("url", "")
        if (code <= 0 || url.isBlank()) null else VersionInfo(
            versionCode = code,
            versionName = o.optString("versionName", code.toString()),
            url = url,
            size = o.optLong("size", 0L),
            notes = o.optString("notes", ""),
            force = o.optBoolean("force", false)
        )
    } catch (_: Exception) { null }

    /**
     * Strictly greater, so a remote code lower than the installed one never triggers a prompt.
     */
    fun isNewer(localCode: Int, remote: VersionInfo?): Boolean =
        remote != null && remote.versionCode > localCode

    /** 距上次检查是否已过 24 小时（首次安装视为到期，会检查一次） */
    private fun isDue(context: Context): Boolean {
        val last = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getLong(KEY_LAST_CHECK, 0L)
        // With no stored value last is 0, so the difference is the whole current epoch time and a
        // first check is always due.
        return System.currentTimeMillis() - last > CHECK_INTERVAL_MS
    }

    private fun markChecked(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply()
    }

    private fun toast(activity: Activity, msg: String) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

    // =============================== 提示 & 下载 ===============================

    private fun showPrompt(activity: Activity, info: VersionInfo) {
        // Example: 15,728,640 bytes / 1024 / 1024 = 15.0, shown as "15.0 MB"; a size of 0 hides
        // the line.
        val sizeStr = if (info.size > 0) "\n安装包 ${"%.1f".format(info.size / 1024.0 / 1024.0)} MB" else ""
        val notes = if (info.notes.isNotBlank()) "\n\n${info.notes}" else ""
        val msg = "当前版本 ${BuildConfig.VERSION_NAME}  →  ${info.versionName}$sizeStr$notes"
        val builder = MaterialAlertDialogBuilder(activity)
            .setTitle(if (info.force) "需要更新到 ${info.versionName}" else "发现新版本 ${info.versionName}")
            .setMessage(msg)
            .setCancelable(!info.force)
            .setPositiveButton("立即更新") { _, _ -> download(activity, info) }
        // A forced update is not cancelable and gets no dismiss button, leaving only the update
        // button.
        if (!info.force) builder.setNegativeButton("以后再说", null)
        builder.show()
    }

    private fun download(activity: Activity, info: VersionInfo) {
        // 20 dp of padding converted to pixels, e.g. density 2.75 gives 55 px.
        val progress = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100; progress = 0
            val pad = (20 * activity.resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        // Not cancelable during the download; the final main-thread post dismisses it.
        val dialog: AlertDialog = MaterialAlertDialogBuilder(activity)
            .setTitle("正在下载更新")
            .setView(progress)
            .setCancelable(false)
            .create()
        dialog.show()

        executor.execute {
            val destDir = File(activity.cacheDir, "update").apply { mkdirs() }
            // Named by versionCode, so a retry of the same version overwrites the earlier file.
            val destFile = File(destDir, "shuangxiugou-${info.versionCode}.apk")
            var err: Exception? = null
            try {
                val req = Request.Builder().url(info.url)
                    .header("User-Agent", "Shuangxiugou/${BuildConfig.VERSION_NAME}")
                    .build()
                client.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
                    val body = resp.body ?: throw IOException("响应为空")
                    // Prefers the Content-Length header and falls back to the manifest size; if
                    // both are unknown, no progress is posted.
                    val total = if (body.contentLength() > 0) body.contentLength() else info.size
                    body.byteStream().use { input ->
                        FileOutputStream(destFile).use { output ->
                            val buf = ByteArray(64 * 1024)
                            var written = 0L; var n: Int
                            var lastPct = -1
                            while (input.read(buf).also { n = it } > 0) {
                                output.write(buf, 0, n)
                                written += n
                                if (total > 0) {
                                    // Example: 3,000,000 of 12,000,000 bytes gives 25. Posting
                                    // only when the whole percent changes limits the posts to
                                    // about 101.
                                    val pct = (written * 100 / total).toInt()
                                    if (pct != lastPct) { lastPct = pct; main.post { progress.progress = pct } }
                                }
                            }
                        }
                    }
                }
                // 校验大小
                if (info.size > 0 && destFile.length() != info.size) {
                    // Thrown inside the try, so the catch block deletes the mismatched file like
                    // any other failure.
                    throw IOException("安装包不完整（${destFile.length()} / ${info.size} 字节）")
                }
            } catch (e: Exception) {
                // Removes partial or mismatched files so install never receives them.
                destFile.delete()
                err = e
            }

            main.post {
                dialog.dismiss()
                // The progress dialog is dismissed before this check, so it closes even when
                // nothing else is shown.
                if (activity.isFinishing) return@post
                // Copied to a val so the smart cast to non-null works on the captured var.
                val failedErr = err
                if (failedErr != null) {
                    MaterialAlertDialogBuilder(activity)
                        .setTitle("下载失败")
                        .setMessage(failedErr.message ?: "请检查网络后重试")
                        .setPositiveButton("重试") { _, _ -> download(activity, info) }
                        .setNegativeButton("取消", null)
                        .show()
                } else {
                    install(activity, destFile)
                }
            }
        }
    }

    private fun install(activity: Activity, apk: File) {
        // 需要“安装未知应用”权限
        val pm = activity.packageManager
        // Without the install-unknown-apps permission, the user is sent to this app's settings
        // page; install is not retried on return.
        if (!pm.canRequestPackageInstalls()) {
            MaterialAlertDialogBuilder(activity)
                .setTitle("需要允许安装应用")
                .setMessage("系统当前禁止「${activity.getString(R.string.app_name)}」安装应用。请打开「安装未知应用」权限后重试。")
                .setPositiveButton("去设置") { _, _ ->
                    runCatching {
                        activity.startActivity(
                            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}"))
                        )
                    }
                }
                .setNegativeButton("取消", null)
                .show()
            return
        }

        // getUriForFile needs a provider registered under this authority whose paths cover the
        // update cache directory.
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", apk)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // Launch errors, such as no activity handling the intent, become a toast instead of
        // propagating.
        runCatching { activity.startActivity(intent) }
            .onFailure { toast(activity, "无法启动安装器：${it.message}") }
    }
}
