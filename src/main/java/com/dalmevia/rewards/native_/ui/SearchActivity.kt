/*
 * Runs a paged product search: a keyword from the text box, the search button, the keyboard's
 * search action or an Intent extra enters through startSearch, and platform tabs or
 * pull-to-refresh restart it, each calling load with append false. load fetches one page of 20 on
 * the IO dispatcher, then back on the main thread parses the JSON, hands the items to the adapter
 * and advances page. A scroll listener calls load with append true near the end of the list. The
 * loading and hasMore flags are shared by every path, so only one request runs at a time and
 * paging stops after a short page.
 */
package com.dalmevia.rewards.native_.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalmevia.rewards.R
import com.dalmevia.rewards.databinding.ActivitySearchBinding
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.core.ApiException
import com.dalmevia.rewards.native_.core.Item
import com.dalmevia.rewards.native_.ui.adapter.ItemAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * 商品搜索页。
 * - 搜索框 + 搜索按钮
 * - 平台切换（全部/淘宝/拼多多/京东）
 * - 商品网格列表 + 下拉刷新 + 上滑加载更多
 * - 点击商品进商品详情页
 * 支持通过 Intent 带关键词直接搜索。
 */
class SearchActivity : AppCompatActivity() {

    private lateinit var b: ActivitySearchBinding
    private lateinit var adapter: ItemAdapter

    /**
     * The last submitted, trimmed query rather than the live text; refresh and tab switches reuse
     * it.
     */
    private var keyword = ""
    /**
     * Empty means all platforms and is sent as-is as the platform parameter.
     */
    private var platform = ""
    /**
     * Next page number to request: reset to 1 on a fresh search and incremented after each
     * success.
     */
    private var page = 1
    /**
     * Set before the request starts and cleared when its result arrives, whether it succeeded or
     * failed.
     */
    private var loading = false
    private var hasMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Api.init(this)
        b = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(b.root)

        adapter = ItemAdapter { item ->
            ItemDetailActivity.start(this, item.platform, item.itemId)
        }
        b.recycler.layoutManager = GridLayoutManager(this, 2)
        b.recycler.adapter = adapter
        b.recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger paging.
                if (dy <= 0 || loading || !hasMore) return
                val lm = rv.layoutManager as? GridLayoutManager ?: return
                val last = lm.findLastVisibleItemPosition()
                // Prefetch margin: with 20 items, a last visible index of 16 or more (16 >= 20 -
                // 4) requests the next page.
                if (last >= adapter.size - 4) load(append = true)
            }
        })
        b.refresh.setColorSchemeResources(R.color.brand)
        // Without a keyword there is nothing to reload, so the spinner is just stopped.
        b.refresh.setOnRefreshListener { if (keyword.isNotBlank()) load(append = false) else b.refresh.isRefreshing = false }

        b.btnSearch.setOnClickListener { startSearch() }
        b.etKeyword.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) { startSearch(); true } else false
        }

        // paintTabs styles only the views in this list, so it must be filled before the first
        // paintTabs call.
        tabs += listOf(b.tabAll, b.tabTaobao, b.tabPdd, b.tabJd)
        b.tabAll.setOnClickListener { switchPlatform("", b.tabAll) }
        b.tabTaobao.setOnClickListener { switchPlatform("TAOBAO", b.tabTaobao) }
        b.tabPdd.setOnClickListener { switchPlatform("PDD", b.tabPdd) }
        b.tabJd.setOnClickListener { switchPlatform("JD", b.tabJd) }
        paintTabs(b.tabAll)

        intent.getStringExtra(EXTRA_KEYWORD).orEmpty().let {
            if (it.isNotBlank()) {
                b.etKeyword.setText(it)
                startSearch()
            }
        }
    }

    private val tabs = mutableListOf<TextView>()

    private fun switchPlatform(code: String, tab: TextView) {
        // Tapping the active tab again triggers no reload.
        if (platform == code) return
        platform = code
        paintTabs(tab)
        // Before any search, a tab only records the platform for the next search.
        if (keyword.isNotBlank()) load(append = false)
    }

    private fun paintTabs(active: TextView) {
        val pill = ContextCompat.getDrawable(this, R.drawable.bg_price_tag)
        val brand = ContextCompat.getColor(this, R.color.brand)
        val sub = ContextCompat.getColor(this, R.color.text_3)
        tabs.forEach {
            if (it === active) { it.background = pill; it.setTextColor(brand) }
            else { it.background = null; it.setTextColor(sub) }
        }
    }

    private fun startSearch() {
        val k = b.etKeyword.text.toString().trim()
        // Blank input shows only a hint; the previous keyword and results stay.
        if (k.isBlank()) { showState("输入关键词开始搜索"); return }
        keyword = k
        load(append = false)
    }

    private fun load(append: Boolean) {
        if (loading) return
        if (append && !hasMore) return
        loading = true
        if (!append) {
            // A fresh search empties the adapter first, so a failure finds size 0 and shows the
            // error in the state view.
            page = 1; hasMore = true; adapter.clear()
            showState("搜索中…")
        }
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                // Any thrown exception becomes a failed Result, which is handled below on the main
                // thread.
                runCatching {
                    Api.get(
                        "/api/item/search",
                        mapOf(
                            "platform" to platform,
                            "keyword" to keyword,
                            "pageNo" to page.toString(),
                            "pageSize" to "20"
                        )
                    )
                }
            }
            loading = false
            b.refresh.isRefreshing = false
            res.onSuccess { data ->
                val items = parseItems(data)
                // A full page of 20 means there may be more; 19 items end paging, while exactly 20
                // on the last page costs one more empty request.
                hasMore = items.size >= 20
                adapter.submit(items, append)
                page++
                if (adapter.size == 0) showState("没有找到「$keyword」相关商品")
                else b.tvState.visibility = View.GONE
            }.onFailure { e ->
                val msg = (e as? ApiException)?.message ?: "搜索失败，请检查网络"
                // With nothing listed, the error replaces the content; otherwise a toast leaves
                // the loaded items visible.
                if (adapter.size == 0) showState(msg) else Toast.makeText(this@SearchActivity, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun parseItems(data: JSONObject): List<Item> {
        // Keys are tried in the order records, list, items; the first array found wins, and if
        // none is found the result is empty.
        data.optJSONArray("records")?.let { return Item.listFrom(it) }
        data.optJSONArray("list")?.let { return Item.listFrom(it) }
        data.optJSONArray("items")?.let { return Item.listFrom(it) }
        return emptyList()
    }

    private fun showState(text: String) {
        b.tvState.visibility = View.VISIBLE
        b.tvState.text = text
    }

    companion object {
        private const val EXTRA_KEYWORD = "keyword"
        /**
         * @param keyword 要预填的关键词
         */
        fun start(context: Context, keyword: String = "") {
            // The default empty keyword is still sent, and onCreate treats a blank extra as no
            // search.
            context.startActivity(Intent(context, SearchActivity::class.java).putExtra(EXTRA_KEYWORD, keyword))
        }
    }
}
