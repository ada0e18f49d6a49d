// Stand-in for the app's backend (NOT the real server), used by tests and the start command:
// an HTTPS MockWebServer on localhost that answers the paths the app calls from its own
// in-memory state (see State.kt), seeded from stubs/backend/data.json.
package stubs.backend

import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyStore
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

class StubBackend(dataFile: File = File("stubs/backend/data.json")) : State(dataFile) {

    private val server = MockWebServer()

    /** "https://localhost:<port>", no trailing slash; valid after [start]. */
    val baseUrl: String get() = "https://localhost:${server.port}"

    /** One request as the handlers see it. */
    class Call(val query: Map<String, String>, val body: JSONObject, val user: User?) {
        val me: User get() = user ?: throw Fail("未登录", 401)
        fun q(name: String, default: String = ""): String = query[name] ?: default
        fun qInt(name: String, default: Int): Int = query[name]?.trim()?.toIntOrNull() ?: default
        fun b(name: String): String = if (body.isNull(name)) "" else body.optString(name).trim()
    }

    private val routes: Map<String, (Call) -> JSONObject> = mapOf(
        "POST /api/auth/email-code" to ::emailCode,
        "POST /api/auth/email-login" to ::emailLogin,
        "POST /api/auth/login-password" to ::loginPassword,
        "POST /api/auth/recover/verify" to ::recoverVerify,
        "POST /api/auth/recover/change-phone" to ::recoverChangePhone,
        "POST /api/auth/recover/change-password" to ::recoverChangePassword,
        "GET /api/user/me" to ::me,
        "PUT /api/user/profile" to ::profile,
        "GET /api/user/messages" to ::messageList,
        "POST /api/user/messages/read" to ::messagesRead,
        "GET /api/recommend/feed" to ::recommendFeed,
        "GET /api/item/search" to ::itemSearch,
        "GET /api/item/detail" to ::itemDetail,
        "POST /api/link/parse" to ::linkParse,
        "POST /api/link/convert" to ::linkConvert,
        "POST /api/link/jd-search" to ::jdSearch,
        "GET /api/order/stats" to ::orderStats,
        "GET /api/asset/summary" to ::assetSummary,
        "GET /api/order/list" to ::orderList,
        "POST /api/order/sync" to ::orderSync,
        "GET /api/order/sync/status" to ::syncStatus,
        "POST /api/order/recover" to ::orderRecover,
        "GET /api/withdraw/list" to ::withdrawList,
        "POST /api/withdraw/apply" to ::withdrawApply,
        "GET /api/favorite/list" to ::favouriteList,
    )

    private val publicPaths = setOf("/api/recommend/feed", "/api/item/search", "/api/item/detail")

    fun start(): StubBackend {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.useHttps(serverCertificates.sslSocketFactory(), false)
        server.start(InetAddress.getByName("localhost"), 0)
        return this
    }

    fun shutdown() = server.shutdown()

    // ---------- dispatch ----------

    private fun handle(req: RecordedRequest): MockResponse {
        val target = req.path.orEmpty()
        val path = target.substringBefore('?')
        val method = req.method.orEmpty()
        if (method == "GET" && path == "/app-release.json") return releaseJson()
        if (method == "GET" && path == "/${release.apk}") return apkFile()
        val route = routes["$method $path"] ?: return MockResponse().setResponseCode(404).setBody("Not Found")
        return try {
            val body = req.body.readUtf8().let { if (it.isBlank()) JSONObject() else JSONObject(it) }
            val user = synchronized(this) { tokens[req.getHeader("Authorization").orEmpty().trim()]?.let { user(it) } }
            val isPublic = path.startsWith("/api/auth/") || path in publicPaths
            if (!isPublic && user == null) throw Fail("未登录", 401)
            val data = synchronized(this) { route(Call(parseQuery(target.substringAfter('?', "")), body, user)) }
            envelope(JSONObject().put("code", 0).put("msg", "ok").put("data", data))
        } catch (e: Fail) {
            envelope(JSONObject().put("code", e.code).put("msg", e.message))
        } catch (e: org.json.JSONException) {
            envelope(JSONObject().put("code", 400).put("msg", "请求格式错误"))
        } catch (e: Exception) {
            e.printStackTrace()
            envelope(JSONObject().put("code", 500).put("msg", "服务器内部错误"))
        }
    }

    private fun envelope(o: JSONObject) = MockResponse()
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(o.toString())

    private fun parseQuery(q: String): Map<String, String> = q.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    // ---------- auth ----------

    private fun normalEmail(c: Call): String {
        val email = c.b("email").lowercase()
        if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) throw Fail("邮箱格式不正确")
        return email
    }

    private fun emailCode(c: Call): JSONObject {
        val email = normalEmail(c)
        val scene = c.q("scene", "LOGIN").uppercase()
        if (scene != "LOGIN" && scene != "RECOVER") throw Fail("不支持的验证码场景")
        // RECOVER for an unknown e-mail: answer ok but send nothing.
        if (scene == "LOGIN" || userByEmail(email) != null) sendCode(email, scene)
        return JSONObject()
    }

    private fun emailLogin(c: Call): JSONObject {
        val email = normalEmail(c)
        if (!takeCode(email, "LOGIN", c.b("code"))) throw Fail("验证码错误或已过期")
        val u = userByEmail(email) ?: register(email)
        return JSONObject().put("token", newToken(u.id)).put("userId", u.id).put("needProfile", u.phone.isBlank())
    }

    private fun loginPassword(c: Call): JSONObject {
        val u = userByEmail(c.b("email"))
        val pwd = c.body.optString("password")
        if (u == null || u.password.isEmpty() || u.password != pwd) throw Fail("邮箱或密码错误")
        return JSONObject().put("token", newToken(u.id)).put("userId", u.id)
    }

    private fun recoverVerify(c: Call): JSONObject {
        val email = normalEmail(c)
        val u = userByEmail(email)
            ?: return JSONObject().put("found", false).put("message", "该邮箱未注册账号，请检查后重试")
        if (!takeCode(email, "RECOVER", c.b("code"))) throw Fail("验证码错误或已过期")
        val token = randomString(24)
        recoverTokens[token] = u.id
        val masked = if (u.phone.length >= 7) u.phone.take(3) + "****" + u.phone.takeLast(4) else ""
        return JSONObject().put("found", true).put("recoverToken", token).put("maskedPhone", masked)
            .put("message", "已找到账号，请修改手机号或密码")
    }

    /** The user whose recover token this is, when it belongs to the given e-mail. */
    private fun recoverUser(c: Call): User {
        val u = recoverTokens[c.b("recoverToken")]?.let { user(it) }
        if (u == null || u.email != c.b("email").lowercase()) throw Fail("找回凭证无效")
        return u
    }

    private fun recoverChangePhone(c: Call): JSONObject {
        val u = recoverUser(c)
        if (u.password.isEmpty() || u.password != c.body.optString("oldPassword")) throw Fail("原密码错误")
        val phone = c.b("newPhone")
        if (!Regex("^1\\d{10}$").matches(phone)) throw Fail("手机号格式不正确")
        if (users.any { it.id != u.id && it.phone == phone }) throw Fail("该手机号已被其他账号使用")
        u.phone = phone
        recoverTokens.values.removeAll { it == u.id }
        return JSONObject().put("token", newToken(u.id)).put("userId", u.id)
    }

    private fun recoverChangePassword(c: Call): JSONObject {
        val u = recoverUser(c)
        if (u.phone.isEmpty() || u.phone != c.b("phone")) throw Fail("手机号与账号不匹配")
        val pwd = c.body.optString("newPassword")
        if (pwd.length !in 6..20) throw Fail("密码长度需为 6-20 位")
        u.password = pwd
        recoverTokens.values.removeAll { it == u.id }
        return JSONObject().put("token", newToken(u.id)).put("userId", u.id)
    }

    // ---------- user ----------

    private fun me(c: Call): JSONObject {
        val u = c.me
        val a = assets(u.id)
        return JSONObject().put("id", u.id).put("nickname", u.nickname).put("phone", u.phone).put("avatar", u.avatar)
            .put("balance", a.balance).put("totalCommission", a.total).put("pendingCommission", a.pending)
    }

    private fun profile(c: Call): JSONObject {
        val avatar = c.b("avatar")
        if (avatar.isEmpty()) throw Fail("头像不能为空")
        c.me.avatar = avatar
        return JSONObject()
    }

    private fun messageList(c: Call): JSONObject {
        val mine = messages.filter { it.userId == c.me.id }.sortedByDescending { it.id }
        val records = JSONArray()
        page(mine, c).forEach {
            records.put(JSONObject().put("id", it.id).put("title", it.title).put("content", it.content)
                .put("createdAt", fmt(it.createdAt)))
        }
        return JSONObject().put("records", records).put("total", mine.size)
    }

    private fun messagesRead(c: Call): JSONObject {
        messages.filter { it.userId == c.me.id }.forEach { it.read = true }
        return JSONObject()
    }

    private fun <T> page(list: List<T>, c: Call, defaultSize: Int = 20): List<T> {
        val no = c.qInt("pageNo", 1).coerceAtLeast(1)
        val size = c.qInt("pageSize", defaultSize).coerceIn(1, 100)
        return list.drop((no - 1) * size).take(size)
    }

    // ---------- items ----------

    private fun itemJson(i: Item): JSONObject = JSONObject().put("platform", i.platform).put("itemId", i.itemId)
        .put("title", i.title).put("image", i.image).put("price", i.price).put("couponPrice", i.couponPrice)
        .put("monthSales", i.monthSales).put("commissionRate", i.commissionRate).put("platformLabel", platformLabel(i.platform))

    private fun recommendFeed(c: Call): JSONObject {
        val perPage = 6
        val page = c.qInt("page", 1).coerceAtLeast(1)
        val all = items.sortedByDescending { it.monthSales }
        val sections = JSONArray()
        all.drop((page - 1) * perPage).take(perPage).groupBy { it.platform }.forEach { (platform, list) ->
            val arr = JSONArray()
            list.forEach { arr.put(itemJson(it)) }
            sections.put(JSONObject().put("kind", platform).put("title", platformLabel(platform) + "精选").put("items", arr))
        }
        return JSONObject().put("sections", sections).put("hasMore", page * perPage < all.size).put("page", page)
    }

    private fun itemSearch(c: Call): JSONObject {
        val platform = c.q("platform").trim()
        val words = c.q("keyword").trim().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val found = items.filter { i ->
            (platform.isEmpty() || i.platform.equals(platform, true)) && words.all { i.title.lowercase().contains(it) }
        }
        val records = JSONArray()
        page(found, c).forEach { records.put(itemJson(it)) }
        return JSONObject().put("records", records).put("total", found.size)
    }

    private fun itemDetail(c: Call): JSONObject {
        val i = item(c.q("platform"), c.q("itemId")) ?: throw Fail("商品不存在或已下架")
        return itemJson(i).put("couponAmount", i.couponAmount)
    }

    // ---------- links ----------

    private fun targetUrl(i: Item, userId: Long): String = when (i.platform) {
        "PDD" -> "https://mobile.yangkeduo.com/goods.html?goods_id=${i.itemId}&pid=u$userId"
        "JD" -> "https://item.jd.com/${i.itemId}.html?u=$userId"
        else -> "https://item.taobao.com/item.htm?id=${i.itemId}&u=$userId"
    }

    private fun linkParse(c: Call): JSONObject {
        val text = c.b("content")
        val i = recognise(text) ?: return JSONObject().put("suggestKeyword", suggestKeyword(text))
        val out = JSONObject().put("platform", i.platform).put("goodsTitle", i.title).put("goodsPic", "")
            .put("goodsPrice", i.finalPrice).put("commissionAmount", i.commission).put("commissionRate", i.commissionRate)
            .put("suggestKeyword", i.title.split(" ").first())
        val u = c.user ?: return out
        when (i.platform) {
            "TAOBAO" -> out.put("directTpwd", "¥${linkFor(u.id, i).tpwd}¥")
            "JD" -> { linkFor(u.id, i); out.put("directUrl", targetUrl(i, u.id)) }
        }
        return out
    }

    private fun linkConvert(c: Call): JSONObject {
        val u = c.me
        val origin = c.b("originContent")
        val i = (if (origin.isNotEmpty()) recognise(origin) else item(c.b("platform"), c.b("itemId")))
            ?: throw Fail("未识别到商品，无法转链")
        val link = linkFor(u.id, i)
        val reason = i.noRebateReason
        val schema = if (i.platform == "PDD") "pinduoduo://com.xunmeng.pinduoduo/goods.html?goods_id=${i.itemId}&pid=u${u.id}" else ""
        return JSONObject().put("shortUrl", "$baseUrl/s/${link.code}")
            .put("tpwd", if (link.tpwd.isEmpty()) "" else "¥${link.tpwd}¥")
            .put("targetUrl", targetUrl(i, u.id)).put("title", i.title).put("goodsPic", "")
            .put("price", i.finalPrice).put("commission", i.commission).put("commissionRate", i.commissionRate)
            .put("schemaUrl", schema).put("noRebate", reason.isNotEmpty()).put("noRebateReason", reason)
    }

    private fun jdSearch(c: Call): JSONObject {
        val u = c.me
        val keyword = c.b("keyword")
        val channel = c.b("channel").uppercase()
        val landUrl = when {
            keyword.isNotEmpty() -> "https://so.m.jd.com/ware/search.action?keyword=${enc(keyword)}&u=${u.id}"
            channel.isNotEmpty() -> (jdChannels[channel] ?: throw Fail("不支持的频道")) + "?u=${u.id}"
            else -> throw Fail("请输入搜索关键词")
        }
        return JSONObject().put("landUrl", landUrl).put("clickUrl", "$baseUrl/jd/c/${jdLinkFor(u.id, landUrl).code}")
    }

    // ---------- orders and money ----------

    private fun orderStats(c: Call): JSONObject {
        val mine = orders.filter { it.userId == c.me.id }
        val valid = mine.filter { it.orderStatus != 90 }
        return JSONObject().put("total", mine.size)
            .put("paid", mine.count { it.orderStatus == 20 || it.orderStatus == 40 })
            .put("settled", mine.count { it.orderStatus == 50 })
            .put("invalid", mine.count { it.orderStatus == 90 })
            .put("gmv", round2(valid.sumOf { it.payAmount }))
            .put("commission", round2(valid.sumOf { it.commissionAmount }))
            .put("userCommission", assets(c.me.id).total)
    }

    private fun assetSummary(c: Call): JSONObject {
        val a = assets(c.me.id)
        return JSONObject().put("balance", a.balance).put("pendingCommission", a.pending)
            .put("settledCommission", a.settled).put("totalCommission", a.total)
    }

    private fun orderList(c: Call): JSONObject {
        val status = c.q("status").trim().toIntOrNull()
        val mine = orders.filter { it.userId == c.me.id && (status == null || it.orderStatus == status) }
            .sortedWith(compareByDescending<Order> { it.orderTime }.thenByDescending { it.id })
        val records = JSONArray()
        page(mine, c).forEach {
            records.put(JSONObject().put("id", it.id).put("platformCode", it.platformCode).put("orderSn", it.orderSn)
                .put("itemTitle", it.itemTitle).put("itemPic", it.itemPic).put("payAmount", it.payAmount)
                .put("commissionAmount", it.commissionAmount).put("orderStatus", it.orderStatus)
                .put("orderTime", fmt(it.orderTime)).put("priceCompare", it.priceCompare)
                .put("marketFee", it.marketFee).put("commissionRate", it.commissionRate))
        }
        return JSONObject().put("records", records).put("total", mine.size).put("page", c.qInt("pageNo", 1))
    }

    private fun orderSync(c: Call): JSONObject {
        val hours = c.qInt("hoursBack", 24)
        if (hours <= 0) throw Fail("参数错误")
        val r = sync(c.me.id, hours)
        return JSONObject().put("running", false).put("created", r.created).put("updated", r.updated)
    }

    private fun syncStatus(c: Call): JSONObject {
        val r = lastSync[c.me.id] ?: SyncResult(0, 0)
        return JSONObject().put("running", false).put("created", r.created).put("updated", r.updated)
    }

    private fun orderRecover(c: Call): JSONObject {
        val f = recover(c.me.id, c.b("platform"), c.b("orderSn"))
        return JSONObject().put("msg", "已找回订单 ${f.orderSn}")
    }

    private fun withdrawList(c: Call): JSONObject {
        val records = JSONArray()
        withdrawals.filter { it.userId == c.me.id }.sortedByDescending { it.id }.forEach {
            records.put(JSONObject().put("id", it.id).put("channel", it.channel)
                .put("createdAt", fmt(it.createdAt)).put("amount", it.amount))
        }
        return JSONObject().put("records", records)
    }

    private fun withdrawApply(c: Call): JSONObject {
        withdraw(c.me.id, c.body.optDouble("amount", 0.0).takeIf { !it.isNaN() } ?: 0.0, c.b("channel").uppercase(), c.b("accountMask"))
        return JSONObject()
    }

    private fun favouriteList(c: Call): JSONObject {
        val records = JSONArray()
        favourites.filter { it.userId == c.me.id }.forEach { f ->
            item(f.platform, f.itemId)?.let { records.put(JSONObject().put("item", itemJson(it))) }
        }
        return JSONObject().put("records", records)
    }

    // ---------- app update ----------

    private fun releaseJson(): MockResponse {
        val r = release
        val size = if (r.apkBytes >= 1 shl 20) String.format(Locale.ROOT, "%.1f MB", r.apkBytes / 1048576.0)
        else String.format(Locale.ROOT, "%.0f KB", r.apkBytes / 1024.0)
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(
            JSONObject().put("versionCode", r.versionCode).put("versionName", r.versionName).put("apk", r.apk)
                .put("note", r.note).put("force", r.force).put("apkSize", size).toString()
        )
    }

    /** Deterministic bytes standing in for the APK (a zip header, then a fixed pattern). */
    private fun apkFile(): MockResponse {
        val bytes = ByteArray(release.apkBytes) { ((it * 31 + 7) and 0xFF).toByte() }
        byteArrayOf(0x50, 0x4B, 0x03, 0x04).copyInto(bytes, endIndex = minOf(4, bytes.size))
        return MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
            .setBody(Buffer().write(bytes))
    }

    companion object {
        /** Made once per JVM: the JVM's default SSLContext caches the trust store it first read. */
        private val heldCertificate: HeldCertificate by lazy {
            HeldCertificate.Builder().commonName("localhost").addSubjectAlternativeName("localhost")
                .duration(3650, TimeUnit.DAYS).build()
        }
        private val serverCertificates: HandshakeCertificates by lazy {
            HandshakeCertificates.Builder().heldCertificate(heldCertificate).build()
        }
        private var trusted = false

        /**
         * Writes the certificate into a PKCS12 trust store at [storeFile] and makes it the JVM's
         * trust store (javax.net.ssl.* properties). Only the first call does anything; it must run
         * before anything in the JVM first uses the default SSLContext.
         */
        @JvmStatic
        @Synchronized
        fun trustLocalhost(storeFile: File, password: String = "changeit") {
            if (trusted) return
            val store = KeyStore.getInstance("PKCS12")
            store.load(null, null)
            store.setCertificateEntry("stub-backend-localhost", heldCertificate.certificate)
            storeFile.absoluteFile.parentFile?.mkdirs()
            storeFile.outputStream().use { store.store(it, password.toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", storeFile.absolutePath)
            System.setProperty("javax.net.ssl.trustStorePassword", password)
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            trusted = true
        }
    }
}
