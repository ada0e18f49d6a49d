/*
 * Lets the user choose a hot word, a category tile or a typed keyword, and turns each choice into
 * a JSON payload passed to jump. jump posts that payload to the backend link endpoint on the IO
 * dispatcher and takes landUrl from the reply, or clickUrl when landUrl is blank. It hands that
 * URL to openJd, which tries the app deep link first and the browser second. The loading flag is
 * the shared state: jump sets it before a request and the coroutine clears it afterwards, so
 * further taps are ignored while a request is in flight. onCreate must run first because it calls
 * Api.init and assigns the binding that every other method reads.
 */
package com.dalmevia.rewards.native_.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.dalmevia.rewards.R
import com.dalmevia.rewards.databinding.ActivityJdZoneBinding
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.core.ApiException
import com.dalmevia.rewards.native_.core.str
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 品类 + 搜索。
 *
 * 流程：搜索提交 → POST /api/link/jd-search → 后端转链 → 取 landUrl（为空时取 clickUrl）
 * → 拉起京东 App，失败时用浏览器打开。
 */
class JdZoneActivity : AppCompatActivity() {

    /**
     * Launches the screen from any Context without passing extras.
     */
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, JdZoneActivity::class.java))
        }
    }

    /**
     * Assigned in onCreate, so no helper below may run before it.
     */
    private lateinit var b: ActivityJdZoneBinding
    /**
     * Touched only on the main thread: jump sets it before the request starts and the coroutine
     * clears it once the IO call returns.
     */
    private var loading = false

    // 写死的热词，只展示前 5 个。
    private val hotWords = listOf("抽纸", "洗衣液", "牛奶", "大米", "食用油", "牙膏", "洗发水", "口罩")

    /**
     * payload is posted unchanged; the first two tiles send a channel field and the rest send
     * their label as a keyword.
     */
    private data class Cat(val icon: String, val label: String, val payload: JSONObject)

    private val categories = listOf(
        Cat("⚡", "京东秒杀", JSONObject().put("channel", "MIAOSHA")),
        Cat("🛒", "京东超市", JSONObject().put("channel", "CHAOSHI")),
        Cat("🔌", "京东电器", JSONObject().put("keyword", "京东电器")),
        Cat("🥬", "京东生鲜", JSONObject().put("keyword", "京东生鲜")),
        Cat("👕", "京东服饰", JSONObject().put("keyword", "京东服饰")),
        Cat("💄", "京东美妆", JSONObject().put("keyword", "京东美妆")),
        Cat("📱", "京东手机", JSONObject().put("keyword", "京东手机")),
        Cat("📚", "京东图书", JSONObject().put("keyword", "京东图书")),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Api.init(this)
        b = ActivityJdZoneBinding.inflate(layoutInflater)
        setContentView(b.root)

        renderHotWords()
        buildCategories()

        b.btnSearch.setOnClickListener { search() }
        // Returns true only for the search action, which consumes the key; any other action falls
        // back to default handling.
        b.etKeyword.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) { search(); true } else false
        }
    }

    // ---------- 热门商品 ----------

    private fun renderHotWords() {
        b.boxHot.removeAllViews()
        // dp converts design units to pixels; at density 3.0 the 13dp horizontal padding becomes
        // 39px and the 7dp margin becomes 21px.
        val dp = resources.displayMetrics.density
        hotWords.take(5).forEach { word ->
            val tv = TextView(this).apply {
                text = word
                textSize = 13f
                setTextColor(ContextCompat.getColor(this@JdZoneActivity, R.color.text_2))
                background = ContextCompat.getDrawable(this@JdZoneActivity, R.drawable.bg_card)
                gravity = Gravity.CENTER
                setPadding((13 * dp).toInt(), (7 * dp).toInt(), (13 * dp).toInt(), (7 * dp).toInt())
                setOnClickListener {
                    // Copies the word into the input box, then calls jump directly; the blank
                    // check in search is skipped because the words are fixed and non-empty.
                    b.etKeyword.setText(word)
                    jump(JSONObject().put("keyword", word))
                }
            }
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                marginEnd = (7 * dp).toInt()
            }
            b.boxHot.addView(tv, lp)
        }
    }

    // ---------- 品类 ----------

    private fun buildCategories() {
        // Clearing first means a second call rebuilds the grid instead of appending duplicate
        // rows.
        b.catGrid.removeAllViews()
        val inflater = LayoutInflater.from(this)
        // 每行 4 个，手写分行。
        categories.chunked(4).forEach { rowItems ->
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply { topMargin = (14 * resources.displayMetrics.density).toInt() }
            }
            // chunked(4) splits the eight categories into two rows of four; a ninth entry would
            // start a third row holding one cell.
            rowItems.forEach { cat ->
                val cell = inflater.inflate(R.layout.item_jd_cat, row, false)
                cell.findViewById<TextView>(R.id.catIcon).text = cat.icon
                cell.findViewById<TextView>(R.id.catLabel).text = cat.label
                cell.setOnClickListener { jump(cat.payload) }
                // The cell was inflated with row as its parent but not attached, so its layout
                // params from the item layout apply when it is added here.
                row.addView(cell)
            }
            b.catGrid.addView(row)
        }
    }

    // ---------- 搜索 ----------

    private fun search() {
        val kw = b.etKeyword.text.toString().trim()
        // The text is trimmed first, so input made only of spaces becomes empty, shows the prompt
        // and sends nothing.
        if (kw.isBlank()) {
            toast("请输入商品名称")
            return
        }
        jump(JSONObject().put("keyword", kw))
    }

    private fun jump(payload: JSONObject) {
        if (loading) return
        // When the user is not logged in, it shows the dialog and returns before setting loading,
        // so a later tap can retry.
        if (!Api.isLoggedIn()) {
            AlertDialog.Builder(this)
                .setTitle("需要登录")
                .setMessage("登录后跳转下单，订单才会算到你名下。")
                .setNegativeButton("取消", null)
                .setPositiveButton("去登录") { _, _ ->
                    startActivity(Intent(this, LoginActivity::class.java))
                }
                .show()
            return
        }
        loading = true
        b.btnSearch.text = "转链中"
        lifecycleScope.launch {
            val r = withContext(Dispatchers.IO) {
                // runCatching turns any thrown exception into a failed Result, so a network error
                // cannot crash the coroutine.
                runCatching { Api.post("/api/link/jd-search", payload) }
            }
            // Cleared before the finishing check, so the flag is reset even when the UI update is
            // skipped.
            loading = false
            if (isFinishing) return@launch
            b.btnSearch.text = "搜索"
            r.onSuccess {
                val landUrl = str(it, "landUrl")
                val fallback = str(it, "clickUrl")
                val url = if (landUrl.isNotBlank()) landUrl else fallback
                if (url.isNotBlank()) openJd(url) else toast("转链失败，请稍后重试")
            }.onFailure { e ->
                toast((e as? ApiException)?.message ?: "转链失败，请稍后重试")
            }
        }
    }

    // ---------- 拉起京东 ----------

    /**
     * 示例：
     * 输入：landUrl（后端返回的京东落地页）
     * 输出：无；先借 openapp.jdmobile://virtual 拉起京东 App，失败回退到浏览器打开同一个 landUrl，
     *      两条路都走不通才提示未安装京东。
     */
    private fun openJd(landUrl: String) {
        val inner = JSONObject()
            .put("category", "jump")
            .put("des", "m")
            .put("url", landUrl)
            .toString()
        // Uri.encode escapes the braces, quotes and nested URL in the JSON, so the whole object
        // travels as a single params value.
        val jd = "openapp.jdmobile://virtual?params=" + Uri.encode(inner)
        try {
            // If no app handles the scheme, startActivity throws, and the catch falls through to
            // the browser attempt; return stops after a successful launch.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(jd)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        } catch (_: Exception) {
        }
        try {
            // Opens the same URL that was passed in, which may be clickUrl rather than a landing
            // URL.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(landUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (_: Exception) {
            toast("未安装京东 App，且无法打开浏览器")
        }
    }

    /**
     * Toasts are skipped once the activity is finishing.
     */
    private fun toast(msg: String) {
        if (!isFinishing) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
