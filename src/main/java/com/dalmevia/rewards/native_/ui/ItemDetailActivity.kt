/*
 * Shows one item's details, fetched from the item-detail endpoint using the platform and item id
 * passed in the launching intent, and lets a logged-in user turn the item into a purchase link.
 * onCreate reads the extras and calls loadDetail, which fetches off the main thread and passes the
 * parsed Item and the raw JSON to bind. The buy button runs doConvert, which stores the conversion
 * response in linkResult and shows a dialog with copy and open-app actions. The copy button reuses
 * linkResult, or starts a conversion if there is none yet.
 */
package com.dalmevia.rewards.native_.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import coil.Coil
import coil.request.ImageRequest

import com.dalmevia.rewards.databinding.ActivityItemDetailBinding
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.core.ApiException
import com.dalmevia.rewards.native_.core.Item
import com.dalmevia.rewards.native_.core.num
import com.dalmevia.rewards.native_.core.str

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class ItemDetailActivity : AppCompatActivity() {
    private lateinit var b: ActivityItemDetailBinding
    private var platform = ""
    private var itemId = ""
    private var item: Item? = null
    /**
     * Holds the last successful conversion response and stays null until one succeeds, which sends
     * copyLinkText into doConvert.
     */
    private var linkResult: JSONObject? = null
    /**
     * Set before a conversion request and cleared when it returns, whether it succeeded or failed,
     * so taps during the wait do nothing.
     */
    private var loading = false

    companion object {
        private const val EXTRA_PLATFORM = "platform"
        private const val EXTRA_ITEM_ID = "itemId"
        /**
         * Both values become extras that onCreate reads back, and a missing extra becomes an empty
         * string.
         */
        fun start(context: Context, platform: String, itemId: String) {
            context.startActivity(
                Intent(context, ItemDetailActivity::class.java)
                    .putExtra(EXTRA_PLATFORM, platform)
                    .putExtra(EXTRA_ITEM_ID, itemId)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Api.init runs before any other Api use on this screen, including the detail request and
        // the isLoggedIn checks.
        Api.init(this); b = ActivityItemDetailBinding.inflate(layoutInflater); setContentView(b.root)
        platform = intent.getStringExtra(EXTRA_PLATFORM).orEmpty(); itemId = intent.getStringExtra(EXTRA_ITEM_ID).orEmpty()
        b.btnBuy.setOnClickListener { doConvert() }; b.btnCopy.setOnClickListener { copyLinkText() }; loadDetail()
    }

    private fun loadDetail() {
        // A blank platform or id closes the screen before any request is made.
        if (platform.isBlank() || itemId.isBlank()) { toast("缺少商品参数"); finish(); return }
        lifecycleScope.launch {
            // runCatching turns request errors into a Result instead of throwing inside the
            // coroutine; an ApiException's message is shown, and any other failure gets the
            // generic text.
            val r = withContext(Dispatchers.IO){ runCatching { Api.get("/api/item/detail", mapOf("platform" to platform, "itemId" to itemId)) } }
            r.onSuccess { data -> item = Item.from(data); bind(item!!, data) }.onFailure { toast((it as? ApiException)?.message ?: "商品加载失败") }
        }
    }

    private fun bind(item: Item, raw: JSONObject) {
        if (item.image.isNotBlank()) Coil.imageLoader(b.imgCover.context).enqueue(ImageRequest.Builder(b.imgCover.context).data(item.image).target(b.imgCover).build())
        b.tvTitle.text = item.title.ifBlank { "商品详情" }
        // The coupon price counts only when it is positive and below the list price: price 59.9
        // with couponPrice 49.9 shows ¥49.90 with ¥59.90 struck through, while couponPrice 0 shows
        // only ¥59.90.
        val hasCoupon = item.couponPrice > 0 && item.couponPrice < item.price
        b.tvPrice.text = money(if (hasCoupon) item.couponPrice else item.price)
        b.tvOrigin.text = if (hasCoupon) money(item.price) else ""
        b.tvOrigin.paint.isStrikeThruText = hasCoupon
        b.tvSales.text = when {
            // At 10000 or more, sales are shown in units of ten thousand with one decimal, so
            // 12345 becomes 已售1.2万; zero hides the text.
            item.monthSales >= 10000 -> String.format(Locale.CHINA, "已售%.1f万", item.monthSales / 10000.0)
            item.monthSales > 0 -> "已售${item.monthSales}"
            else -> ""
        }
        val cAmt = raw.num("couponAmount")
        // This only ever makes tvCoupon visible, and doConvert later reads that visibility to
        // restore the button label.
        if (cAmt > 0) { b.tvCoupon.visibility = View.VISIBLE; b.tvCoupon.text = String.format(Locale.CHINA, "券 ¥%.0f", cAmt) }
        // Commission is the effective price times the rate, for example 49.9 × 0.2 gives ¥9.98.
        b.tvCommission.text = money((if (hasCoupon) item.couponPrice else item.price) * item.commissionRate)
        b.tvTip.text = if (Api.isLoggedIn()) "转链后请从弹窗进入对应 App 下单，订单会自动记到你名下" else "登录后转链，这一单才会算到你名下"
        b.btnBuy.text = if (hasCoupon) "领券购买" else "去购买"
    }

    private fun doConvert() {
        if (loading) return
        if (!Api.isLoggedIn()) {
            AlertDialog.Builder(this).setTitle("需要登录").setMessage("登录后转链才能把这一单算到你名下，避免白下单。")
                .setNegativeButton("取消", null).setPositiveButton("去登录"){_,_-> startActivity(Intent(this, LoginActivity::class.java)) }.show(); return
        }
        loading = true; b.btnBuy.text = "转链中…"
        lifecycleScope.launch {
            val r = withContext(Dispatchers.IO){ runCatching { Api.post("/api/link/convert", JSONObject().put("platform", platform).put("itemId", itemId).put("shareType", "SELF")) } }
            // The label is restored from the coupon view's visibility, not from hasCoupon, and
            // only while the activity is not finishing.
            loading = false; if (!isFinishing) b.btnBuy.text = if (b.tvCoupon.visibility == View.VISIBLE) "领券购买" else "去购买"
            r.onSuccess { data -> linkResult = data; showConvertSheet(data) }.onFailure { toast((it as? ApiException)?.message ?: "转链失败，请稍后重试") }
        }
    }

    private fun showConvertSheet(data: JSONObject) {
        val shortUrl = data.str("shortUrl")
        val tpwd = data.str("tpwd")
        val targetUrl = data.str("targetUrl")
        val noRebate = data.optBoolean("noRebate", false)
        val msg = buildString {
            if (noRebate) append("⚠️ 该商品未参加推广，下单不计佣金\n\n")
            if (tpwd.isNotBlank()) append("口令：$tpwd\n\n")
            if (shortUrl.isNotBlank()) append("短链：$shortUrl\n\n")
            append("点「打开 App」跳到 ${platformLabel()} 下单")
        }
        AlertDialog.Builder(this).setTitle("转链成功").setMessage(msg)
            .setNeutralButton("复制") { _, _ ->
                val copy = tpwd.ifBlank { shortUrl.ifBlank { targetUrl } }; copyText(copy); toast("已复制，可粘贴给好友")
            }
            .setNegativeButton("取消", null)
            .setPositiveButton("打开 App") { _, _ -> openShoppingApp(shortUrl, targetUrl, tpwd) }
            .show()
    }

    private fun openShoppingApp(shortUrl: String, targetUrl: String, tpwd: String) {
        // The target URL is preferred over the short link as the input for building the app link.
        val raw = targetUrl.ifBlank { shortUrl }
        val appUrl = ConvertHelper.toAppSchema(platform, raw)

        // An empty schema, or a failed launch, falls through to copying a fallback.
        if (appUrl.isNotBlank() && tryOpen(appUrl)) return

        // App could not be opened: copy the code (or link) so the user can paste it later
        val fallbackLink = tpwd.ifBlank { raw }

        if (fallbackLink.isNotBlank()) {
            copyText(fallbackLink)
            toast("未检测到${platformLabel()}，已复制${if (tpwd.isNotBlank()) "口令" else "链接"}，请安装 App 后粘贴打开")
        } else {
            toast("暂无可复制的内容")
        }
    }

    private fun tryOpen(url: String): Boolean {
        // Any exception from startActivity, such as no app handling the URI, counts as not opened.
        return try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); true } catch (_: Exception){ false }
    }

    private fun copyLinkText() {
        // With no stored result this starts a conversion instead of copying, and the copying then
        // happens through that dialog.
        val r = linkResult ?: return doConvert()
        val t = r.str("tpwd"); val s = r.str("shortUrl"); val u = if (t.isNotBlank()) t else (s.ifBlank { r.str("targetUrl") })
        if (u.isBlank()) toast("暂无可复制内容") else { copyText(u); toast("已复制") }
    }

    private fun copyText(text: String) {
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("cps", text))
    }

    /**
     * An unrecognised platform is shown as its raw value, and a blank one as a generic app label.
     */
    private fun platformLabel(): String = when (platform.uppercase(Locale.ROOT)) { "TAOBAO" -> "淘宝"; "JD" -> "京东"; "PDD" -> "拼多多"; "DOUYIN" -> "抖音"; else -> platform.ifBlank { "对应 App" } }
    private fun money(v: Double) = String.format(Locale.CHINA, "¥%.2f", v)
    /**
     * Messages are dropped once the activity is finishing.
     */
    private fun toast(msg: String) { if (!isFinishing) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
}
