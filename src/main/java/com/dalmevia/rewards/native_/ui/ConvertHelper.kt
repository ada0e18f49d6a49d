/*
 * Shows the outcome of a pasted-link conversion as full-screen dialogs. showResult and
 * showParseResult each read a JSONObject through chains of fallback keys and work out a missing
 * commission from a rate, then hand plain values to bindSuccessDialog, which fills the success
 * layout and wires its copy and open buttons. Opening a shopping app runs openShoppingApp, then
 * toAppSchema, then tryOpen, and copies to the clipboard when no app starts. showParseFallback
 * builds the failure dialog, whose buttons pull a link or a ¥-wrapped code out of the raw text. No
 * state is kept between calls, and buildDialog builds each dialog fresh.
 */
package com.dalmevia.rewards.native_.ui

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import coil.Coil
import coil.request.ImageRequest
import com.dalmevia.rewards.R
import org.json.JSONObject
import java.util.Locale

/**
 * 粘贴转链结果的统一展示助手。
 */
object ConvertHelper {

    // ---------- 成功结果弹窗 ----------
    fun showResult(activity: Activity, data: JSONObject, platform: String) {
        // org.json optString returns an empty string for a missing key, so each ifBlank fallback
        // below runs whenever a key is absent.
        val shortUrl = data.optString("shortUrl")
        val tpwd = data.optString("tpwd")
        val targetUrl = data.optString("targetUrl")
        val noRebate = data.optBoolean("noRebate", false)
        // The short link wins over the target link, and directUrl stays empty only when both are
        // blank.
        val directUrl = shortUrl.ifBlank { targetUrl }
        // "price" is read first, then "goodsPrice", then 0.0, so a price of 0 or less means
        // unknown and later hides the price row.
        val price = data.optDouble("price", data.optDouble("goodsPrice", 0.0))
        var commission = data.optDouble("commission", data.optDouble("commissionAmount", 0.0))
        // Commission is only derived when the payload gives none and the price is known. The rate
        // is multiplied as a fraction and rounded to cents: with rate 0.05 and price 12.34, 0.617
        // × 100 = 61.7 rounds to 62, giving 0.62.
        if (commission <= 0 && price > 0) {
            val rate = data.optDouble("commissionRate", 0.0)
            if (rate > 0) commission = Math.round(rate * price * 100.0) / 100.0
        }
        // The placeholder title depends on the server's noRebate flag, so a product with no title
        // and no rebate still says so in its name.
        val title = data.optString("title").ifBlank {
            data.optString("goodsTitle").ifBlank { if (noRebate) "商品（暂无佣金）" else "商品" }
        }
        val pic = data.optString("goodsPic").ifBlank {
            data.optString("picUrl").ifBlank { data.optString("image") }
        }
        // schemaUrl may stay empty, and openShoppingApp then tries only the h5 link.
        val schemaUrl = data.optString("schemaUrl").ifBlank { data.optString("deepLinkScheme") }
        val noRebateReason = data.optString("noRebateReason")
        // Here noRebate comes from the server flag, so a positive commission can still be shown as
        // no rebate.
        bindSuccessDialog(activity, directUrl, tpwd, title, pic, price, commission, noRebate, platform, schemaUrl, noRebateReason)
    }

    /** 只解析不转链的链接结果。 */
    fun showParseResult(activity: Activity, parsed: JSONObject, platform: String) {
        // The parse-only payload uses different keys (directUrl, directTpwd) that are tried before
        // the shared ones.
        val directUrl = parsed.optString("directUrl").ifBlank { parsed.optString("targetUrl") }
        val tpwd = parsed.optString("directTpwd").ifBlank { parsed.optString("tpwd") }
        val title = parsed.optString("goodsTitle").ifBlank { parsed.optString("title") }
        val pic = parsed.optString("goodsPic").ifBlank { parsed.optString("picUrl") }
        val price = parsed.optDouble("goodsPrice", 0.0)
        var commission = parsed.optDouble("commissionAmount", 0.0)
        if (commission <= 0 && price > 0) {
            val rate = parsed.optDouble("commissionRate", 0.0)
            if (rate > 0) commission = Math.round(rate * price * 100.0) / 100.0
        }
        // Unlike showResult, there is no server flag here: any commission that is still 0 or less
        // after the rate fallback counts as no rebate.
        val noRebate = commission <= 0
        val schemaUrl = parsed.optString("schemaUrl")
        val noRebateReason = parsed.optString("noRebateReason")
        bindSuccessDialog(activity, directUrl, tpwd, title, pic, price, commission, noRebate, platform, schemaUrl, noRebateReason)
    }

    /**
     * Fills the success layout and sets up three buttons. btnView copies the code first,
     * btnCopyLink copies the link first, and btnEarn copies and then tries to open the app.
     * tvHeader and btnCopyLink are looked up as nullable, so the layout may leave them out; every
     * other view must exist in it.
     */
    private fun bindSuccessDialog(
        activity: Activity, directUrl: String, tpwd: String, title: String, pic: String,
        price: Double, commission: Double, noRebate: Boolean, platform: String, schemaUrl: String,
        noRebateReason: String = ""
    ) {
        val (dialog, v) = buildDialog(activity, R.layout.dialog_convert_success)
        val ivPic = v.findViewById<ImageView>(R.id.ivPic)
        val tvTitle = v.findViewById<TextView>(R.id.tvTitle)
        val tvPrice = v.findViewById<TextView>(R.id.tvPrice)
        val tvCommission = v.findViewById<TextView>(R.id.tvCommission)
        val btnView = v.findViewById<TextView>(R.id.btnView)
        val btnEarn = v.findViewById<TextView>(R.id.btnEarn)
        val boxCompareTip = v.findViewById<View>(R.id.boxCompareTip)

        // 无佣金且原因为 ZERO_RATE：不是"没商品"，是"返利不足 0.01 元"
        val isZeroRate = noRebate && "ZERO_RATE".equals(noRebateReason, ignoreCase = true)

        // 弹窗标题
        v.findViewById<TextView?>(R.id.tvHeader)?.text = when {
            // ZERO_RATE must be tested first, because isZeroRate also implies noRebate and would
            // otherwise get the plain no-rebate header.
            isZeroRate -> "该商品没有返利"
            noRebate -> "检测到未参加推广的商品"
            else -> "检测到可转换的商品"
        }

        // 拼多多：显示"比价单"提示（下单前需先加入购物车等半小时）
        val isPdd = platform.uppercase(Locale.ROOT) == "PDD"
        // The compare-order box is shown only for PDD, matched without regard to case; its two
        // texts are set only in that case.
        boxCompareTip.visibility = if (isPdd) View.VISIBLE else View.GONE
        if (isPdd) {
            val tvCompareBody = v.findViewById<TextView>(R.id.tvCompareBody)
            val tvCompareTip = v.findViewById<TextView>(R.id.tvCompareTip)
            // The three texts follow the same three cases as the header: zero rate, no rebate, and
            // normal commission.
            if (isZeroRate) {
                // 预估返利不足 0.01 元时，直接下单基本拿不到钱
                tvCompareBody.text =
                    "该商品预估返利不足 0.01 元，下单基本拿不到钱；" +
                        "加上比价规则，即使有佣金的商品也可能被压到 0.01 元。"
                tvCompareTip.text = "👉 建议换一个佣金率高的商品，返利更划算。"
            } else if (noRebate) {
                // 已参加推广的商品，先在拼多多里看过，再下单也会被判比价、佣金被压到 0.01 元。
                tvCompareBody.text =
                    "该商品未参加多多进宝推广，本身没有佣金；" +
                        "即使已参加推广的商品，若您先在拼多多里看过它再下单，也会被判为「比价订单」，佣金仅 0.01 元。"
                tvCompareTip.text = "👉 建议换一个商品，或先加入购物车、等半小时后再下单。"
            } else {
                tvCompareBody.text =
                    "如果您刚在拼多多 App 里看过这件商品，直接下单会被判为「比价订单」，佣金只有 0.01 元。"
                tvCompareTip.text = "👉 请先加入购物车，等半小时后再回来下单，即可正常拿佣金。"
            }
        }

        // 商品图
        if (pic.isNotBlank()) {
            // Coil loads the image asynchronously. Only an exception thrown while building or
            // enqueueing the request hides the image; a later load failure leaves it visible.
            try {
                Coil.imageLoader(ivPic.context).enqueue(
                    ImageRequest.Builder(ivPic.context).data(pic).target(ivPic).build()
                )
                ivPic.visibility = View.VISIBLE
            } catch (_: Exception) {
                ivPic.visibility = View.GONE
            }
        } else {
            ivPic.visibility = View.GONE
        }

        // Blank-checked again because showParseResult passes the title through without a
        // placeholder.
        tvTitle.text = title.ifBlank { "商品" }
        if (price > 0) {
            tvPrice.visibility = View.VISIBLE
            // The price is formatted to two decimals, so 12.3 shows as "到手价 ¥12.30".
            tvPrice.text = String.format("到手价 ¥%.2f", price)
        } else {
            tvPrice.visibility = View.GONE
        }
        // Without commission the row stays visible with an explanation, and btnEarn's label turns
        // into an order or copy action instead of an amount.
        if (commission > 0) {
            tvCommission.visibility = View.VISIBLE
            tvCommission.text = String.format("预估佣金 ¥%.2f", commission)
            btnEarn.text = String.format("赚¥%.2f", commission)
        } else {
            // 无佣金：显式告知
            tvCommission.visibility = View.VISIBLE
            tvCommission.text = if (isZeroRate) "该商品预估返利不足 0.01 元" else
                "该商品无佣金"
            btnEarn.text = if (isZeroRate) "去下单" else "复制口令"
        }

        btnView.setOnClickListener {
            // The code (tpwd) is preferred here, while btnCopyLink below prefers the link; each
            // falls back to the other.
            val toCopy = tpwd.ifBlank { directUrl }
            if (toCopy.isNotBlank()) {
                copyText(activity, toCopy)
                Toast.makeText(activity, "已复制推广口令，粘贴到${platformLabel(platform)}打开即可返利", Toast.LENGTH_SHORT).show()
            } else Toast.makeText(activity, "暂无可复制内容", Toast.LENGTH_SHORT).show()
        }
        v.findViewById<TextView?>(R.id.btnCopyLink)?.setOnClickListener {
            val toCopy = directUrl.ifBlank { tpwd }
            if (toCopy.isNotBlank()) {
                copyText(activity, toCopy)
                Toast.makeText(activity, "已复制推广链接", Toast.LENGTH_SHORT).show()
            } else Toast.makeText(activity, "暂无可复制内容", Toast.LENGTH_SHORT).show()
        }
        btnEarn.setOnClickListener {
            // 一键赚：同时复制口令 + 直跳对应 App（未安装则仅复制并提示）
            val toCopy = tpwd.ifBlank { directUrl }
            if (toCopy.isNotBlank()) copyText(activity, toCopy)
            // directUrl is passed as both shortUrl and targetUrl, so inside openShoppingApp the h5
            // value is always directUrl.
            // When no app opens, openShoppingApp has already told what it copied.
            if (openShoppingApp(activity, platform, schemaUrl, directUrl, directUrl, tpwd) && toCopy.isNotBlank())
                Toast.makeText(activity, "已复制推广${if (tpwd.isNotBlank()) "口令" else "链接"}，打开${platformLabel(platform)}即可返利下单", Toast.LENGTH_SHORT).show()
            // The dialog closes whatever the outcome of the open attempt.
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * The platform is matched without regard to case; unknown codes get a generic label.
     */
    private fun platformLabel(p: String): String = when (p.uppercase(Locale.ROOT)) {
        "TAOBAO" -> "淘宝"; "PDD" -> "拼多多"; "JD" -> "京东"; "DOUYIN" -> "抖音"
        else -> "对应 App"
    }

    /**
     * 拉起对应 App：依次尝试 schemaUrl 与 h5 链接转成的 DeepLink。
     * 跳不到就复制内容兜底。返回是否拉起了 App。
     */
    private fun openShoppingApp(
        activity: Activity, platform: String,
        schemaUrl: String, shortUrl: String, targetUrl: String, tpwd: String
    ): Boolean {
        val h5 = targetUrl.ifBlank { shortUrl }
        // The schema URL is tried before the h5 link. Blank entries are dropped, and distinct
        // stops the same URL from being tried twice.
        val candidates = listOf(schemaUrl, h5).filter { it.isNotBlank() }.distinct()
        for (c in candidates) {
            val schema = toAppSchema(platform, c)
            // toAppSchema returns an empty string for platforms it cannot convert, so those
            // candidates are skipped without calling startActivity.
            if (schema.isNotBlank() && tryOpen(activity, schema)) return true
        }
        // 都打不开：复制口令/链接兜底
        val toCopy = when {
            tpwd.isNotBlank() -> tpwd
            h5.isNotBlank() -> h5
            else -> schemaUrl
        }
        if (toCopy.isNotBlank()) {
            copyText(activity, toCopy)
            Toast.makeText(
                activity,
                "未检测到${platformLabel(platform)}，已复制${if (tpwd.isNotBlank()) "口令" else "链接"}，请安装 App 后粘贴打开",
                Toast.LENGTH_LONG
            ).show()
        } else {
            Toast.makeText(activity, "暂无可复制的内容", Toast.LENGTH_LONG).show()
        }
        // Returns false even when something was copied; the caller uses it only to decide whether
        // to show its own toast.
        return false
    }

    /**
     * 把平台返回的 h5Url / 下单链接转成透明跳转的 App DeepLink，App 内不出现浏览器。
     * 无法转换时返回空串（调用方再兜底）。
     */
    internal fun toAppSchema(platform: String, url: String): String {
        // Blank input returns an empty string, which callers treat as "cannot open".
        if (url.isBlank()) return ""
        // 已是 App DeepLink（pinduoduo:// / tbopen:// / openapp.jdmobile:// / taobao:// …）→ 直接用
        // http/https 才需要转换；其余协议视为已是可调起的 DeepLink。
        val scheme = Uri.parse(url).scheme.orEmpty().lowercase(Locale.ROOT)
        if (scheme.isNotBlank() && scheme != "http" && scheme != "https") return url

        // The platform is matched without regard to case; an http link for an unlisted platform
        // yields an empty string.
        return when (platform.uppercase(Locale.ROOT)) {
            // 拼多多：转成 pinduoduo://com.xunmeng.pinduoduo/... App 内原生页。
            // App 未安装时 tryOpen 返回 false，由调用方兜底复制。
            "PDD" -> h5ToPddSchema(url)
            // 京东：openapp.jdmobile://virtual?params={...url=h5...}
            "JD" -> runCatching {
                // The h5 link is put into a JSON params object, and the whole JSON is
                // percent-encoded as one query value.
                val params = JSONObject().put("category", "jump").put("des", "m").put("url", url).toString()
                "openapp.jdmobile://virtual?params=" + Uri.encode(params)
            }.getOrDefault("")
            // 淘宝：tbopen 透明 schema，h5Url 传原链接
            "TAOBAO" -> "tbopen://m.taobao.com/tbopen/index.html?source=auto&action=ali.open.nav&module=h5&bootImage=0&h5Url=" + Uri.encode(url)
            else -> "" // 其余平台不转换，交给调用方兜底
        }
    }

    /** 拼多多：https h5 → pinduoduo://com.xunmeng.pinduoduo/<path>?<query>（App 内原生页） */
    private fun h5ToPddSchema(h5: String): String { return try {
        val uri = Uri.parse(h5)
        val host = uri.host ?: return ""
        // The host is checked by substring, so any host containing either word passes; other hosts
        // give an empty string.
        if (!host.contains("yangkeduo") && !host.contains("pinduoduo")) return ""
        val path = uri.encodedPath ?: "" // 已是百分号编码，原样拼回避免双重编码
        val query = uri.encodedQuery
        "pinduoduo://com.xunmeng.pinduoduo$path" + if (!query.isNullOrBlank()) "?$query" else ""
    } catch (_: Exception) {
        ""
    } }

    /** startActivity 成功才返回 true；不弹任何提示。 */
    private fun tryOpen(activity: Activity, url: String): Boolean = try {
        // Any exception from startActivity, for example when no app handles the scheme, is turned
        // into false.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (_: Exception) {
        false
    }

    private fun copyText(ctx: Context, text: String) {
        // Replaces whatever is on the clipboard with a plain-text clip labelled "cps".
        val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("cps", text))
    }

    // ---------- 失败兜底弹窗 ----------
    fun showParseFallback(activity: Activity, originalContent: String, platform: String, keyword: String) {
        val label = platformLabel(platform)
        val (dialog, v) = buildDialog(activity, R.layout.dialog_convert_fail)
        val tvDesc = v.findViewById<TextView>(R.id.tvDesc)
        val btnOpen = v.findViewById<TextView>(R.id.btnOpen)
        val btnSearch = v.findViewById<TextView>(R.id.btnSearch)
        tvDesc.text = "您复制的${label}商品已下架\n或未加入推广计划，暂时无法完成转链！"
        btnOpen.text = "打开原链接"
        btnOpen.isSingleLine = true
        btnSearch.isSingleLine = true
        btnOpen.setOnClickListener {
            openOriginalLink(activity, originalContent, platform)
            dialog.dismiss()
        }
        btnSearch.setOnClickListener {
            SearchActivity.start(activity, keyword)
            dialog.dismiss()
        }
        v.findViewById<TextView?>(R.id.btnCopyLink)?.setOnClickListener {
            // An http(s) link is searched for first; it stops at whitespace or the 【】 brackets
            // common in share text. If there is none, a ¥ or ￥ wrapped code of at least six
            // letters or digits is used.
            val link = Regex("https?://[^\\s【】]+").find(originalContent)?.value
                ?: Regex("[¥￥][A-Za-z0-9]{6,}[¥￥]").find(originalContent)?.value
            if (!link.isNullOrBlank()) {
                copyText(activity, link)
                Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(activity, "暂无可复制内容", Toast.LENGTH_SHORT).show()
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /** 从原始分享文本中提取链接/口令，直开对应 App；取不到 App schema 就复制给用户。 */
    private fun openOriginalLink(activity: Activity, content: String, platform: String) {
        // 优先 http(s) 链接，转 DeepLink 透明跳转（App 内不出现浏览器）
        val url = Regex("https?://[^\\s【】]+").find(content)?.value
        // Once a link is found the method always returns: either the deep link opens or the raw
        // link is copied. The ¥-code search runs only when there is no link.
        if (url != null) {
            val deep = toAppSchema(platform, url)
            if (deep.isNotBlank() && tryOpen(activity, deep)) return
            // 无法转 schema 则复制原链接提示手动打开
            copyText(activity, url)
            Toast.makeText(activity, "已复制原链接，请手动打开${platformLabel(platform)}粘贴打开", Toast.LENGTH_LONG).show()
            return
        }
        // 口令形如 ¥xxxx¥，复制后提示打开
        val tpwd = Regex("[¥￥][A-Za-z0-9]{6,}[¥￥]").find(content)?.value
        if (tpwd != null) {
            copyText(activity, tpwd)
            Toast.makeText(activity, "已复制口令，请打开${platformLabel(platform)}粘贴", Toast.LENGTH_SHORT).show()
            return
        }
        Toast.makeText(activity, "未识别到可打开的链接", Toast.LENGTH_SHORT).show()
    }

    // ---------- Dialog 通用构建 ----------
    private fun buildDialog(activity: Activity, layout: Int): Pair<Dialog, View> {
        // requestWindowFeature must come before setContentView, which Android requires, or the
        // call throws.
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The transparent window background lets only the layout's own card show over the
        // full-screen window set below.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val v = activity.layoutInflater.inflate(layout, null)
        dialog.setContentView(v)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Tapping the root closes the dialog, while the empty listener on the card consumes taps
        // so taps inside the card do not close it.
        v.setOnClickListener { dialog.dismiss() }
        v.findViewById<View?>(R.id.card)?.setOnClickListener { /* 消费点击，不穿透关闭 */ }
        v.findViewById<View?>(R.id.btnClose)?.setOnClickListener { dialog.dismiss() }
        return dialog to v
    }
}
