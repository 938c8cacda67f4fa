package com.pelnerel.go.util

import android.content.Context
import android.content.SharedPreferences
import com.pelnerel.go.BuildConfig
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 匿名使用统计（见隐私政策）：只发随机设备编号、事件名、数量级指标、版本号与时间戳。
 * 设备编号首次启动时随机生成，卸载重装即重置；「帮助中心」开关关闭后不发任何统计请求。
 */
object Analytics {
    private const val PREFS = "shuangxiugou_analytics"
    private const val K_DEVICE = "device_id"
    private const val K_ENABLED = "enabled"
    private const val ENDPOINT = "https://www.kg-host.example/api/v1/track"

    private var appContext: Context? = null
    private var device = ""

    private var enabled = true

    /** 统计开关，默认开启；设置即保存。 */
    var isEnabled: Boolean
        get() = enabled
        set(value) {
            enabled = value
            appContext?.let { sp(it).edit().putBoolean(K_ENABLED, value).apply() }
        }

    // 不经 KgClient：统计请求不带认证头，也就不带用户令牌
    private val client = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .build()
    private val executor = Executors.newSingleThreadExecutor()

    private fun sp(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun init(context: Context) {
        val ctx = context.applicationContext
        val sp = sp(ctx)
        device = sp.getString(K_DEVICE, null)
            ?: UUID.randomUUID().toString().also { sp.edit().putString(K_DEVICE, it).apply() }
        appContext = ctx
        enabled = sp.getBoolean(K_ENABLED, true)
    }

    /** 后台发送一条事件；未初始化或已关闭时什么也不发，失败忽略。 */
    fun track(event: String, props: Map<String, Any> = emptyMap()) {
        if (appContext == null || !isEnabled) return
        val json = JSONObject()
            .put("device", device)
            .put("event", event)
            .put("props", JSONObject(props))
            .put("version", BuildConfig.VERSION_NAME)
            .put("ts", System.currentTimeMillis())
        executor.execute {
            try {
                val body = json.toString().toRequestBody("application/json".toMediaType())
                client.newCall(Request.Builder().url(ENDPOINT).post(body).build()).execute().close()
            } catch (e: Exception) {
                // 与 KgClient 一样：统计失败不影响使用
            }
        }
    }
}
