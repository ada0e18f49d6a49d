/*
 * Wraps every call to the configured server: get, post and put build a URL from the stored base
 * address, add the token header, run the request synchronously on the calling thread, and unwrap
 * the {code, msg, data} reply into its data object or an ApiException. The server address, token,
 * user id and notification high-water mark all live in one SharedPreferences file, so init must
 * run before any property or request is touched. A 401 reply to a non-auth path while a token is
 * held clears the session and posts onUnauthorized to the main thread.
 */
package com.dalmevia.rewards.native_.core

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 服务器交互（OkHttp）。响应统一为 {code, msg, data}；code==401 视为未登录。
 * 登录态与上次通知 id 持久化。
 */
object Api {
    private const val PREFS = "cps_rewards"
    private const val DEFAULT_SERVER = ""   // 内置默认服务器

    /**
     * Set only by init; reading any stored property before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences
    private val JSON = "application/json; charset=utf-8".toMediaType()

    /** token 失效（401）时回调，主线程 */
    @Volatile var onUnauthorized: (() -> Unit)? = null

    /**
     * Built once on the first request and shared by every later call, so its timeouts and retry
     * setting apply to all requests.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * Only the first call assigns prefs and later calls do nothing; the application context is
     * used so no Activity is held.
     */
    fun init(context: Context) {
        if (!::prefs.isInitialized) prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    // ---- 存储 ----
    val baseUrl: String
        get() {
            // Surrounding whitespace and trailing slashes are dropped before the checks, matching
            // what setApiBase stores.
            val v = prefs.getString("apiBase", DEFAULT_SERVER).orEmpty().trim().trimEnd('/')
            val https = v.startsWith("https://")
            // Matches four dot-separated groups of one to three digits directly after the scheme,
            // so a bare numeric host is rejected.
            val ipHost = Regex("^https://(\\d{1,3}\\.){3}\\d{1,3}").containsMatchIn(v)
            // 只接受 https 且非 IP 直连的地址；其它配置清掉，让用户重新填写服务器
            if (v.isNotEmpty() && (!https || ipHost)) {
                // Reading has a side effect: a rejected value is deleted, so every later read
                // returns empty until a new address is set.
                prefs.edit().remove("apiBase").apply()
            }
            // An empty result leaves buildUrl with no scheme, which it turns into
            // ApiException(-1).
            return if (!https || ipHost) "" else v
        }

    /**
     * No validation here; the address is only checked when baseUrl is read.
     */
    fun setApiBase(url: String) {
        prefs.edit().putString("apiBase", url.trim().trimEnd('/')).apply()
    }

    /**
     * Stored as a string; an empty value means logged out.
     */
    var token: String
        get() = prefs.getString("token", "") ?: ""
        set(v) = prefs.edit().putString("token", v).apply()

    /**
     * Kept as a string; a missing or unparsable value reads as 0.
     */
    var userId: Long
        get() = prefs.getString("userId", "0")?.toLongOrNull() ?: 0L
        set(v) = prefs.edit().putString("userId", v.toString()).apply()

    /** 原生通知已拉取到的最大 id（增量高水位线） */
    var lastNotifyId: Long
        get() = prefs.getString("lastNotifyId", "0")?.toLongOrNull() ?: 0L
        set(v) = prefs.edit().putString("lastNotifyId", v.toString()).apply()

    fun isLoggedIn(): Boolean = token.isNotBlank()

    /**
     * Resets token, user id and notification mark but keeps the server address.
     */
    fun clearSession() {
        token = ""; userId = 0L; lastNotifyId = 0L
    }

    // ---- 请求封装 ----
    @Throws(ApiException::class)
    fun get(path: String, params: Map<String, String> = emptyMap()): JSONObject {
        val url = buildUrl(path, params)
        val req = applyAuth(Request.Builder().url(url).get()).build()
        return exec(req)
    }

    @Throws(ApiException::class)
    fun post(path: String, body: JSONObject = JSONObject()): JSONObject {
        val url = buildUrl(path, emptyMap())
        // The JSON body is sent as its text form with a UTF-8 JSON content type.
        val req = applyAuth(Request.Builder().url(url).post(body.toString().toRequestBody(JSON))).build()
        return exec(req)
    }

    @Throws(ApiException::class)
    fun put(path: String, body: JSONObject = JSONObject()): JSONObject {
        val url = buildUrl(path, emptyMap())
        val req = applyAuth(Request.Builder().url(url).put(body.toString().toRequestBody(JSON))).build()
        return exec(req)
    }

    /**
     * 触发平台订单同步。鉴权由 applyAuth 统一带上。
     * hoursBack：拉最近 N 小时订单。
     */
    @Throws(ApiException::class)
    fun syncOrders(hoursBack: Int = 24): JSONObject =
        post("/api/order/sync?hoursBack=$hoursBack", JSONObject())

    /** 查询同步状态。 */
    @Throws(ApiException::class)
    fun syncStatus(): JSONObject = get("/api/order/sync/status")

    /** 手动追回一笔订单。 */
    @Throws(ApiException::class)
    fun recoverOrder(platform: String, orderSn: String): JSONObject =
        post("/api/order/recover", JSONObject().put("platform", platform).put("orderSn", orderSn))

    private fun buildUrl(path: String, params: Map<String, String>): HttpUrl {
        // A path without a leading slash gets one, so "api/x" and "/api/x" build the same URL.
        val sb = StringBuilder(baseUrl).append(if (path.startsWith("/")) path else "/$path")
        if (params.isNotEmpty()) {
            sb.append('?')
            var first = true
            // Keys and values are form-encoded, so {"a":"1","b":"x y"} appends "?a=1&b=x+y".
            for ((k, v) in params) {
                if (!first) sb.append('&')
                sb.append(enc(k)).append('=').append(enc(v))
                first = false
            }
        }
        // 未配置（或已被清掉）服务器时地址无协议，按 API 错误抛出而不是让 OkHttp 抛 IllegalArgumentException
        return sb.toString().toHttpUrlOrNull() ?: throw ApiException(-1, "未配置服务器地址")
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    private fun applyAuth(b: Request.Builder): Request.Builder {
        val t = token
        // The raw token is sent as the header value with no scheme prefix, and the header is left
        // out when the token is blank.
        if (t.isNotBlank()) b.header("Authorization", t)
        b.header("Accept", "application/json")
        return b
    }

    @Throws(ApiException::class)
    private fun exec(req: Request): JSONObject {
        val text = try {
            // use closes the response; the HTTP status is not checked, so only the JSON code
            // decides success.
            client.newCall(req).execute().use { it.body?.string().orEmpty() }
        } catch (e: Exception) {
            // 网络错误统一成自有异常
            throw ApiException(-1, e.javaClass.simpleName)
        }
        if (text.isBlank()) throw ApiException(-1, "服务器返回为空")
        // Any text that is not a JSON object becomes ApiException(-1) with an empty message.
        val root = try { JSONObject(text) } catch (e: Exception) { throw ApiException(-1, "") }
        // A reply without a code is treated as -1 and therefore as a failure.
        val code = root.optInt("code", -1)
        if (code != 0) {
            val isAuthPath = req.url.encodedPath.startsWith("/api/auth/")
            // 仅当“带着 token 的会话”收到 401 才视为会话过期；
            // /api/auth/ 接口本身返回的 401 不算过期
            if (code == 401 && !isAuthPath && token.isNotBlank()) {
                clearSession()
                // Posting to the main looper runs the callback on the main thread whatever thread
                // made the request.
                Handler(Looper.getMainLooper()).post { onUnauthorized?.invoke() }
            }
            throw ApiException(code, root.optString("msg", ""))
        }
        // A missing or non-object data field yields an empty object, so callers never receive
        // null.
        return root.optJSONObject("data") ?: JSONObject()
    }
}
