// Stand-in for the app's backend (NOT the real server), used by tests and the start command:
// its in-memory state and rules, seeded from stubs/backend/data.json.
package stubs.backend

import java.io.File
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class User(val id: Long, var email: String, var phone: String, var password: String, var nickname: String, var avatar: String)

/** shareCode: letters/digits of a ¥code¥ that shared text may carry for this item; "" = none. */
class Item(
    val platform: String, val itemId: String, val title: String, var price: Double, var couponPrice: Double,
    var monthSales: Int, var commissionRate: Double, var shareCode: String = "",
) {
    /** Cover picture address; "" = none. */
    var image = ""
    val hasCoupon: Boolean get() = couponPrice > 0 && couponPrice < price
    val finalPrice: Double get() = if (hasCoupon) couponPrice else price
    val couponAmount: Double get() = if (couponPrice > 0) round2(maxOf(price - couponPrice, 0.0)) else 0.0
    val commission: Double get() = round2(finalPrice * commissionRate)
    /** "" when the item earns a rebate, else why not. */
    val noRebateReason: String
        get() = if (commissionRate <= 0) "NO_PROMOTION" else if (commission < 0.01) "ZERO_RATE" else ""
}

/** An order as the platform reports it (the platform order feed). owner = null: bound to no user. */
class FeedOrder(
    val platformCode: String, val orderSn: String, val itemTitle: String, var payAmount: Double, var commissionAmount: Double,
    var orderStatus: Int, val priceCompare: Boolean, val marketFee: Double, val orderTime: LocalDateTime, var owner: Long?,
)

/** An order in a user's own list (imported from the feed). */
class Order(
    val id: Long, val userId: Long, val platformCode: String, val orderSn: String, val itemTitle: String, var payAmount: Double,
    var commissionAmount: Double, var orderStatus: Int, val orderTime: LocalDateTime, val priceCompare: Boolean, val marketFee: Double,
) {
    /** Cover picture address; "" = none. */
    var itemPic = ""
    val commissionRate: Double
        get() = if (payAmount > 0) Math.round(commissionAmount / payAmount * 10000) / 10000.0 else 0.0
}

class Withdrawal(val id: Long, val userId: Long, val amount: Double, val channel: String, val accountMask: String, val createdAt: LocalDateTime)

class Message(val id: Long, val userId: Long, val title: String, val content: String, val createdAt: LocalDateTime, var read: Boolean = false)

class Favourite(val userId: Long, val platform: String, val itemId: String)

class Release(var versionCode: Int, var versionName: String, var apk: String, var note: String, var force: Boolean, var apkBytes: Int)

/** A tracked link issued to a user for an item; tpwd is the user's ¥code¥ letters (TAOBAO). */
class Link(val code: String, val userId: Long, val platform: String, val itemId: String, val tpwd: String)

class JdLink(val code: String, val userId: Long, val landUrl: String)

class SyncResult(val created: Int, val updated: Int)

class Assets(val pending: Double, val settled: Double, val withdrawn: Double) {
    val total: Double get() = round2(pending + settled)
    val balance: Double get() = round2(settled - withdrawn)
}

/** A refused request: answered as {code, msg}. */
class Fail(message: String, val code: Int = 400) : Exception(message)

fun round2(v: Double): Double = Math.round(v * 100.0) / 100.0

fun platformLabel(p: String): String = when (p.uppercase()) {
    "TAOBAO" -> "淘宝"; "PDD" -> "拼多多"; "JD" -> "京东"; else -> p
}

private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
fun fmt(t: LocalDateTime): String = t.format(TIME)

open class State(dataFile: File) {
    val users = mutableListOf<User>()
    val items = mutableListOf<Item>()
    val feed = mutableListOf<FeedOrder>()
    val orders = mutableListOf<Order>()
    val withdrawals = mutableListOf<Withdrawal>()
    val messages = mutableListOf<Message>()
    val favourites = mutableListOf<Favourite>()
    val links = mutableListOf<Link>()
    val jdLinks = mutableListOf<JdLink>()
    val jdChannels = mutableMapOf<String, String>()
    val release: Release
    /** login token -> user id */
    val tokens = mutableMapOf<String, Long>()
    /** recover token -> user id */
    val recoverTokens = mutableMapOf<String, Long>()
    /** "SCENE|email" -> the one valid code */
    val codes = mutableMapOf<String, String>()
    /** user id -> result of that user's last sync */
    val lastSync = mutableMapOf<Long, SyncResult>()

    private val sent = mutableListOf<Pair<String, String>>()
    /** (email, code) of every code sent, newest last. */
    val outbox: List<Pair<String, String>> get() = synchronized(this) { sent.toList() }

    protected val random = SecureRandom()

    init {
        val root = JSONObject(dataFile.readText(Charsets.UTF_8))
        val now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)
        fun ago(o: JSONObject) = now.minusMinutes(Math.round(o.optDouble("hoursAgo", 0.0) * 60))
        eachObject(root.optJSONArray("users")) {
            users.add(User(it.getLong("id"), it.getString("email").lowercase(), it.optString("phone"),
                it.optString("password"), it.optString("nickname"), it.optString("avatar")))
        }
        eachObject(root.optJSONArray("items")) {
            items.add(Item(it.getString("platform"), it.getString("itemId"), it.getString("title"),
                it.optDouble("price", 0.0), it.optDouble("couponPrice", 0.0), it.optInt("monthSales", 0),
                it.optDouble("commissionRate", 0.0), it.optString("shareCode")))
        }
        eachObject(root.optJSONArray("orders")) {
            val owner = if (it.isNull("owner")) null else it.getLong("owner")
            val f = FeedOrder(it.getString("platformCode"), it.getString("orderSn"), it.optString("itemTitle"),
                it.optDouble("payAmount", 0.0), it.optDouble("commissionAmount", 0.0), it.optInt("orderStatus", 20),
                it.optBoolean("priceCompare", false), it.optDouble("marketFee", 0.0), ago(it), owner)
            feed.add(f)
            if (owner != null && it.optBoolean("imported", false)) {
                importOrder(f, owner)
                orders.first { o -> o.userId == owner && o.orderSn == f.orderSn }.orderStatus = it.optInt("listedStatus", f.orderStatus)
            }
        }
        eachObject(root.optJSONArray("messages")) {
            messages.add(Message(it.getLong("id"), it.getLong("userId"), it.optString("title"), it.optString("content"),
                ago(it), it.optBoolean("read", false)))
        }
        eachObject(root.optJSONArray("favorites")) {
            favourites.add(Favourite(it.getLong("userId"), it.getString("platform"), it.getString("itemId")))
        }
        eachObject(root.optJSONArray("withdrawals")) {
            withdrawals.add(Withdrawal(it.getLong("id"), it.getLong("userId"), it.optDouble("amount", 0.0),
                it.optString("channel"), it.optString("accountMask"), ago(it)))
        }
        root.optJSONObject("jdChannels")?.let { ch -> ch.keys().forEach { jdChannels[it] = ch.getString(it) } }
        val r = root.getJSONObject("release")
        release = Release(r.getInt("versionCode"), r.getString("versionName"), r.optString("apk", "app-release.apk"),
            r.optString("note"), r.optBoolean("force", false), r.optInt("apkBytes", 65536))
    }

    private fun eachObject(arr: JSONArray?, block: (JSONObject) -> Unit) {
        if (arr != null) for (i in 0 until arr.length()) block(arr.getJSONObject(i))
    }

    protected fun now(): LocalDateTime = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)

    fun randomString(len: Int, alphabet: String = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789"): String =
        String(CharArray(len) { alphabet[random.nextInt(alphabet.length)] })

    // ---------- users, codes, tokens ----------

    fun user(id: Long): User? = synchronized(this) { users.firstOrNull { it.id == id } }

    fun userByEmail(email: String): User? = synchronized(this) { users.firstOrNull { it.email == email.trim().lowercase() } }

    fun lastCode(email: String): String? {
        val e = email.trim().lowercase()
        return outbox.lastOrNull { it.first == e }?.second
    }

    /** Sends (prints and keeps) a fresh 6-digit code; it replaces any earlier code of that scene. */
    fun sendCode(email: String, scene: String): String = synchronized(this) {
        val code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000))
        codes["$scene|$email"] = code
        sent.add(email to code)
        println("[stub-backend] e-mail code for $email ($scene): $code")
        code
    }

    /** True (and the code is used up) when [code] is the valid code for that e-mail and scene. */
    fun takeCode(email: String, scene: String, code: String): Boolean = synchronized(this) {
        val key = "$scene|$email"
        if (code.isBlank() || codes[key] != code.trim()) return false
        codes.remove(key)
        true
    }

    fun register(email: String): User = synchronized(this) {
        val u = User((users.maxOfOrNull { it.id } ?: 0) + 1, email, "", "", "", "")
        users.add(u)
        u
    }

    fun newToken(userId: Long): String = synchronized(this) {
        val t = randomString(32)
        tokens[t] = userId
        t
    }

    // ---------- money ----------

    fun assets(userId: Long): Assets = synchronized(this) {
        val mine = orders.filter { it.userId == userId }
        Assets(
            pending = round2(mine.filter { it.orderStatus == 20 || it.orderStatus == 40 }.sumOf { it.commissionAmount }),
            settled = round2(mine.filter { it.orderStatus == 50 }.sumOf { it.commissionAmount }),
            withdrawn = round2(withdrawals.filter { it.userId == userId }.sumOf { it.amount }),
        )
    }

    fun addMessage(userId: Long, title: String, content: String): Message = synchronized(this) {
        val m = Message((messages.maxOfOrNull { it.id } ?: 0) + 1, userId, title, content, now())
        messages.add(m)
        m
    }

    fun withdraw(userId: Long, amount: Double, channel: String, accountMask: String): Withdrawal = synchronized(this) {
        val amt = round2(amount)
        if (amt < 1.0) throw Fail("最低提现金额为 1 元")
        if (amt > assets(userId).balance) throw Fail("可提现余额不足")
        if (channel.isBlank()) throw Fail("请选择提现方式")
        val w = Withdrawal((withdrawals.maxOfOrNull { it.id } ?: 0) + 1, userId, amt, channel, accountMask, now())
        withdrawals.add(w)
        val to = when (channel.uppercase()) { "WECHAT" -> "微信"; "ALIPAY" -> "支付宝"; else -> channel }
        addMessage(userId, "提现申请已提交", "提现 ¥%.2f 到%s，预计 3 个工作日内到账。".format(Locale.ROOT, amt, to))
        w
    }

    // ---------- orders ----------

    /** Copies a feed order into the user's list: 1 = created, 2 = updated, 0 = unchanged. */
    fun importOrder(f: FeedOrder, userId: Long): Int = synchronized(this) {
        val have = orders.firstOrNull { it.userId == userId && it.platformCode == f.platformCode && it.orderSn == f.orderSn }
        if (have == null) {
            orders.add(Order((orders.maxOfOrNull { it.id } ?: 0) + 1, userId, f.platformCode, f.orderSn, f.itemTitle,
                f.payAmount, f.commissionAmount, f.orderStatus, f.orderTime, f.priceCompare, f.marketFee))
            return 1
        }
        if (have.orderStatus == f.orderStatus && have.commissionAmount == f.commissionAmount && have.payAmount == f.payAmount) return 0
        have.orderStatus = f.orderStatus
        have.commissionAmount = f.commissionAmount
        have.payAmount = f.payAmount
        return 2
    }

    fun sync(userId: Long, hoursBack: Int): SyncResult = synchronized(this) {
        val since = now().minusHours(hoursBack.toLong())
        var created = 0
        var updated = 0
        feed.filter { it.owner == userId && !it.orderTime.isBefore(since) }.forEach {
            when (importOrder(it, userId)) { 1 -> created++; 2 -> updated++ }
        }
        val r = SyncResult(created, updated)
        lastSync[userId] = r
        if (created + updated > 0) addMessage(userId, "订单同步完成", "新增 $created 笔、更新 $updated 笔订单。")
        r
    }

    fun recover(userId: Long, platform: String, orderSn: String): FeedOrder = synchronized(this) {
        val f = feed.firstOrNull { it.owner == null && it.platformCode.equals(platform.trim(), true) && it.orderSn == orderSn.trim() }
            ?: throw Fail("未查询到该订单")
        f.owner = userId
        importOrder(f, userId)
        addMessage(userId, "订单找回成功", "已找回订单 ${f.orderSn}（${f.itemTitle}），预估返利 ¥%.2f。".format(Locale.ROOT, f.commissionAmount))
        f
    }

    // ---------- items and links ----------

    fun item(platform: String, itemId: String): Item? = synchronized(this) {
        items.firstOrNull { it.platform.equals(platform.trim(), true) && it.itemId == itemId.trim() }
    }

    /** The item a shared text points to (a product link or a ¥code¥), or null. */
    fun recognise(text: String): Item? = synchronized(this) {
        for ((platform, regex) in LINK_PATTERNS) {
            val id = regex.find(text)?.groupValues?.get(1) ?: continue
            return item(platform, id)
        }
        val code = CODE_PATTERN.find(text)?.groupValues?.get(1) ?: return null
        items.firstOrNull { it.shareCode.isNotEmpty() && it.shareCode == code }
            ?: links.firstOrNull { it.tpwd == code }?.let { item(it.platform, it.itemId) }
    }

    /** The user's tracked link for the item, issued on first use. */
    fun linkFor(userId: Long, item: Item): Link = synchronized(this) {
        links.firstOrNull { it.userId == userId && it.platform == item.platform && it.itemId == item.itemId }?.let { return it }
        var tpwd = ""
        if (item.platform == "TAOBAO") {
            do { tpwd = randomString(8) } while (links.any { it.tpwd == tpwd } || items.any { it.shareCode == tpwd })
        }
        var code: String
        do { code = randomString(7) } while (links.any { it.code == code })
        val l = Link(code, userId, item.platform, item.itemId, tpwd)
        links.add(l)
        l
    }

    fun jdLinkFor(userId: Long, landUrl: String): JdLink = synchronized(this) {
        jdLinks.firstOrNull { it.userId == userId && it.landUrl == landUrl }?.let { return it }
        var code: String
        do { code = randomString(7) } while (jdLinks.any { it.code == code })
        val l = JdLink(code, userId, landUrl)
        jdLinks.add(l)
        l
    }

    companion object {
        val LINK_PATTERNS = listOf(
            "TAOBAO" to Regex("(?:item\\.taobao\\.com|detail\\.tmall\\.com)/item\\.htm\\?(?:\\S*?&)?id=(\\d+)"),
            "PDD" to Regex("yangkeduo\\.com/goods\\d?\\.html\\?(?:\\S*?&)?goods_id=(\\d+)"),
            "JD" to Regex("item\\.jd\\.com/(\\d+)\\.html"),
        )
        val CODE_PATTERN = Regex("[¥￥]([A-Za-z0-9]{8,})[¥￥]")

        /** A search keyword from shared text: the text in 「」/『』, else its first words. */
        fun suggestKeyword(text: String): String {
            Regex("[「『]([^」』]{2,40})[」』]").find(text)?.let { return it.groupValues[1].trim() }
            val plain = text.replace(Regex("https?://\\S+"), " ").replace(CODE_PATTERN, " ")
                .replace(Regex("【[^】]*】"), " ").replace(Regex("[\\s\\p{Punct}，。！？、：；]+"), " ").trim()
            return plain.split(" ").take(3).joinToString(" ").take(20).trim()
        }
    }
}
