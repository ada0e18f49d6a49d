/*
 * Recognises product share text from the clipboard, a paste button or shared text, asks the
 * backend to parse it, then shows a converted link or falls back to search. recognize stores the
 * text, a platform guess and its hash, persisting the hash so the same clipboard content is not
 * handled twice. It then posts to the parse endpoint off the main thread and passes the result to
 * proceedConvert. proceedConvert shows the parse result directly or calls the convert endpoint,
 * falling back to parse data or a keyword view on failure. curClip, curPlatform, curKeyword and
 * parseData are written by recognize and read by the clip bar buttons.
 */
package com.dalmevia.rewards.native_.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dalmevia.rewards.databinding.FragmentHomeBinding
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.core.str
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.security.MessageDigest

class HomeFragment : Fragment() {

    private var _binding: FragmentHomeBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView and throws otherwise, which is why
     * coroutine code checks isAdded or reads _binding directly.
     */
    private val b get() = _binding!!
    private val clipPrefs: SharedPreferences by lazy { requireContext().getSharedPreferences("cps_clip", Context.MODE_PRIVATE) }
    /**
     * Hash of the last text handled or dismissed, persisted under "last_hash" so repeats are
     * skipped across restarts.
     */
    private var lastClipHash = ""

    var curClip = ""
    var curPlatform = ""
    var curKeyword = ""
    private var parseData: JSONObject? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Api is initialised before any listener can trigger a request.
        Api.init(requireContext())
        lastClipHash = clipPrefs.getString("last_hash", "") ?: ""

        b.boxSearch.setOnClickListener { SearchActivity.start(requireContext()) }
        b.btnSearchGo.setOnClickListener { SearchActivity.start(requireContext()) }
        b.tvSearchHint.setOnClickListener { SearchActivity.start(requireContext()) }
        // Blank clipboard opens an empty search, product-like text goes to recognize, and any
        // other text becomes the search query.
        b.btnPaste.setOnClickListener {
            val clip = readClipboard()
            if (clip.isBlank()) { Toast.makeText(requireContext(), "剪贴板为空，可直接搜索", Toast.LENGTH_SHORT).show(); SearchActivity.start(requireContext()) }
            else if (looksLikeProduct(clip)) recognize(clip) else SearchActivity.start(requireContext(), clip)
        }
        b.boxJd.setOnClickListener { JdZoneActivity.start(requireContext()) }
        b.clipCoupon.setOnClickListener { onCoupon() }
        b.clipSearch.setOnClickListener { onSearch() }
        // Dismissing records the current text's hash so checkClipboard will not raise the same
        // text again.
        b.clipClose.setOnClickListener { b.clipBar.visibility = View.GONE; lastClipHash = hash(curClip); clipPrefs.edit().putString("last_hash", lastClipHash).apply() }
    }

    /**
     * Shared text skips the hash and product checks, so any non-blank text is recognized.
     */
    fun handleSharedText(text: String) { val t = text.trim(); if (t.isNotBlank()) recognize(t) }

    /**
     * Blank, already-seen or non-product text returns before any network call.
     */
    fun checkClipboard() {
        val clip = readClipboard()
        if (clip.isBlank()) return
        if (hash(clip) == lastClipHash) return
        if (!looksLikeProduct(clip)) return
        recognize(clip)
    }

    private fun recognize(text: String) {
        curClip = text
        curPlatform = detectPlatform(text)
        // The hash is saved before the request, so a failed parse still marks the text as seen.
        lastClipHash = hash(text)
        clipPrefs.edit().putString("last_hash", lastClipHash).apply()
        lifecycleScope.launch {
            val p = withContext(Dispatchers.IO) {
                // Any exception becomes null, which proceedConvert treats as having no parse data.
                runCatching { Api.post("/api/link/parse", JSONObject().put("content", text)) }.getOrNull()
            }
            // The fragment may have been detached while the request ran.
            if (!isAdded) return@launch
            parseData = p
            // A non-blank suggestKeyword from the server wins; otherwise the keyword is extracted
            // locally.
            curKeyword = p?.let { str(it, "suggestKeyword") }?.ifBlank { null } ?: extractKeyword(text)
            proceedConvert(p)
        }
    }

    private fun showClipBar() {
        if (!isAdded) return
        val label = platformLabel(curPlatform)
        b.clipTag.text = label
        val p = parseData
        val kw = if (p != null) p.optString("goodsTitle").ifBlank { curKeyword } else curKeyword
        b.clipText.text = "检测到${label}商品：${kw.ifBlank { curClip.take(20) }}"
        b.clipBar.visibility = View.VISIBLE
    }

    private fun onCoupon() { proceedConvert(parseData) }

    private fun proceedConvert(parsed: JSONObject?) {
        // This local b shadows the property, so a destroyed view returns here instead of throwing.
        val b = _binding ?: return
        val act = activity ?: return
        if (curClip.isBlank()) { b.clipBar.visibility = View.GONE; return }
        Toast.makeText(act, "正在识别商品…", Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            // Outside PDD, a parse result that already has a link or password is shown directly
            if (!curPlatform.equals("PDD", ignoreCase = true) && parsed != null && (parsed.optString("directUrl").isNotBlank() || parsed.optString("targetUrl").isNotBlank() || parsed.optString("directTpwd").isNotBlank() || parsed.optString("tpwd").isNotBlank())) {
                ConvertHelper.showParseResult(act, parsed, curPlatform)
                b.clipBar.visibility = View.GONE
                return@launch
            }
            // Reached for PDD or when the parse result had no link or password; sends the current
            // clip with the platform guess.
            val r = withContext(Dispatchers.IO) {
                runCatching { Api.post("/api/link/convert", JSONObject().put("originContent", curClip).put("platform", curPlatform).put("shareType", "SELF")) }
            }
            if (!isAdded) return@launch
            r.onSuccess { ConvertHelper.showResult(act, it, curPlatform); b.clipBar.visibility = View.GONE }
            r.onFailure {
                // This check is narrower than the earlier one: only directUrl or tpwd qualify,
                // otherwise a fallback built from clip and keyword is shown.
                if (parsed != null && (parsed.optString("directUrl").isNotBlank() || parsed.optString("tpwd").isNotBlank())) { ConvertHelper.showParseResult(act, parsed, curPlatform) }
                else ConvertHelper.showParseFallback(act, curClip, curPlatform, curKeyword)
                b.clipBar.visibility = View.GONE
            }
        }
    }

    private fun onSearch() {
        if (curClip.isBlank()) { b.clipBar.visibility = View.GONE; return }
        val kw = curKeyword.ifBlank { extractKeyword(curClip) }
        b.clipBar.visibility = View.GONE
        if (kw.isBlank()) { Toast.makeText(requireContext(), "未识别到可搜索的关键词", Toast.LENGTH_SHORT).show(); SearchActivity.start(requireContext()); return }
        SearchActivity.start(requireContext(), kw)
    }

    private fun readClipboard(): String {
        return try {
            val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.primaryClip?.getItemAt(0)?.text?.toString()?.trim() ?: ""
        } catch (_: Exception) { "" }
    }

    /**
     * Case-insensitive substring match on known names, or 8+ letters or digits between yen signs,
     * e.g. "¥AbC12345¥" matches but "¥abc¥" does not.
     */
    private fun looksLikeProduct(t: String): Boolean {
        val l = t.lowercase()
        return l.contains("tb.cn") || l.contains("taobao") || l.contains("tmall") || l.contains("pinduoduo") || l.contains("yangkeduo") || l.contains("jd.com") || l.contains("douyin") || l.contains("kuaishou") || Regex("[¥￥][A-Za-z0-9]{8,}[¥￥]").containsMatchIn(t) || l.contains("item.htm") || l.contains("m.tb")
    }

    /**
     * Order decides ties: text with both "tmall" and "jd.com" is TAOBAO, and unmatched text also
     * defaults to TAOBAO; "pdd" matches as a plain substring.
     */
    private fun detectPlatform(t: String): String {
        val l = t.lowercase()
        return if (l.contains("taobao") || l.contains("tb.cn") || l.contains("tmall")) "TAOBAO"
        else if (l.contains("pinduoduo") || l.contains("yangkeduo") || l.contains("pdd")) "PDD"
        else if (l.contains("jd.com") || l.contains("jd.hk")) "JD"
        else if (l.contains("douyin") || l.contains("tiktok")) "DOUYIN"
        else "TAOBAO"
    }

    /**
     * Unknown codes are shown unchanged.
     */
    private fun platformLabel(p: String) = when(p.uppercase()) { "TAOBAO"->"淘宝"; "JD"->"京东"; "PDD"->"拼多多"; "DOUYIN"->"抖音"; else->p }

    private fun extractKeyword(text: String): String {
        // A quoted span of 2 to 40 characters wins, e.g. 「red cup」 yields "red cup".
        Regex("[「『\"]([^」』\"]{2,40})[\"」』]").find(text)?.let { return it.groupValues[1].trim() }
        return text.replace(Regex("【[^】]*】"), " ").replace(Regex("\\([^)]*\\)"), " ").replace(Regex("https?://\\S+"), " ").replace(Regex("\\s+"), " ").trim().take(20)
    }

    /**
     * MD5 hex of the default-charset bytes; if MD5 is unavailable it falls back to length plus the
     * first 8 characters, so different texts can share a value.
     */
    private fun hash(s: String) = runCatching { MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) } }.getOrElse { s.length.toString() + s.take(8) }

    /**
     * Drops the binding so the destroyed view is not retained while the fragment lives on.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
