/*
 * Shows a two-column grid of recommended items fetched page by page and filters the loaded items
 * by platform on the device. The view setup wires scroll paging, pull-to-refresh, retry, search
 * and the three platform tabs, then starts the first load. load fetches a page off the main
 * thread, replaces or extends allItems and calls submitFiltered. submitFiltered sends the filtered
 * list to the adapter and shows or hides the state box. The loading flag lets only one request run
 * at a time, and page and hasMore carry paging between calls.
 */
package com.dalmevia.rewards.native_.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalmevia.rewards.R
import com.dalmevia.rewards.databinding.FragmentRecommendBinding
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.core.ApiException
import com.dalmevia.rewards.native_.core.FeedPage
import com.dalmevia.rewards.native_.core.Item
import com.dalmevia.rewards.native_.ui.adapter.ItemAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 「推荐」页：商品流。
 *
 * 数据来自 /api/recommend/feed：
 *   - 分页：?zone=RECOMMEND&page=N，hasMore 驱动上拉加载
 *   - 顶部 Tab：全部 / 淘宝 / 拼多多，纯前端按 platform 筛选已加载数据
 *   - 搜索框：跳原生 SearchActivity
 */
class RecommendFragment : Fragment() {

    private var _binding: FragmentRecommendBinding? = null
    /**
     * Throws when _binding is null, which is before onCreateView or after onDestroyView, so code
     * that can finish after the view is gone must check _binding first.
     */
    private val b get() = _binding!!

    private lateinit var adapter: ItemAdapter
    /**
     * The next page to request; it starts at 1 and moves forward only after a successful load.
     */
    private var page = 1
    private var hasMore = true
    private var loading = false
    private var plat = "ALL" // ALL | TAOBAO | PDD
    /**
     * Every item from every loaded page, whatever its platform; tab switches filter this list and
     * never refetch.
     */
    private val allItems = mutableListOf<Item>()
    private val tabs = mutableListOf<TextView>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentRecommendBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = ItemAdapter { item ->
            ItemDetailActivity.start(requireContext(), item.platform, item.itemId)
        }
        b.recycler.layoutManager = GridLayoutManager(requireContext(), 2)
        b.recycler.adapter = adapter
        b.recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                if (dy <= 0) return
                val lm = rv.layoutManager as? GridLayoutManager ?: return
                // The threshold counts the filtered list shown in the adapter. With 20 shown,
                // reaching position 16 asks for the next page.
                if (lm.findLastVisibleItemPosition() >= adapter.size - 4) load(append = true)
            }
        })

        b.refresh.setColorSchemeResources(R.color.brand)
        b.refresh.setOnRefreshListener { load(append = false) }
        b.btnRetry.setOnClickListener { load(false) }

        // 搜索：跳原生搜索页
        b.btnSearch.setOnClickListener { goSearch() }
        b.etKeyword.setOnEditorActionListener { _, _, _ -> goSearch(); true }

        // 全部 / 淘宝 / 拼多多 切换纯前端筛选
        tabs.clear(); tabs += listOf(b.tabAll, b.tabTaobao, b.tabPdd)
        b.tabAll.setOnClickListener { switchPlat("ALL", b.tabAll) }
        b.tabTaobao.setOnClickListener { switchPlat("TAOBAO", b.tabTaobao) }
        b.tabPdd.setOnClickListener { switchPlat("PDD", b.tabPdd) }
        // A recreated view highlights the platform that the kept list is still filtered by.
        paintTabs(when (plat) { "TAOBAO" -> b.tabTaobao; "PDD" -> b.tabPdd; else -> b.tabAll })

        load(append = false)
    }

    private fun goSearch() {
        val kw = b.etKeyword.text.toString().trim()
        if (kw.isBlank()) {
            Toast.makeText(requireContext(), "请输入商品关键词", Toast.LENGTH_SHORT).show(); return
        }
        SearchActivity.start(requireContext(), kw)
    }

    private fun switchPlat(code: String, tab: TextView) {
        if (plat == code) return
        plat = code
        paintTabs(tab)
        submitFiltered()
    }

    private fun paintTabs(active: TextView) {
        val hi = ContextCompat.getColor(requireContext(), R.color.text_1)
        val lo = ContextCompat.getColor(requireContext(), R.color.text_3)
        tabs.forEach { t ->
            val on = t === active
            t.setTextColor(if (on) hi else lo)
            t.paint.isFakeBoldText = on
        }
    }

    private fun load(append: Boolean) {
        // Drops calls while a request is running, including refreshes, so pages cannot be fetched
        // twice or out of order.
        if (loading) return
        if (append && !hasMore) return
        loading = true
        if (!append) {
            page = 1
            hasMore = true
            // The loading message appears only on an empty list; a refresh keeps the current items
            // visible.
            if (adapter.size == 0) showState("加载中…", false)
        }
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching { Api.get("/api/recommend/feed", mapOf("zone" to "RECOMMEND", "page" to page.toString())) }
            }
            loading = false
            // The view may have been destroyed while the request ran; a new view loads again.
            if (_binding == null) return@launch
            b.refresh.isRefreshing = false
            result.onSuccess { data ->
                val fp = FeedPage.from(data)
                val items = mutableListOf<Item>()
                fp.sections.forEach { items.addAll(it.items) }
                hasMore = fp.hasMore
                // A refresh clears the old items only once new data arrives, so a failed refresh
                // keeps the current list.
                if (!append) allItems.clear()
                allItems.addAll(items)
                // Advancing only on success means a failed append asks for the same page again
                // next time.
                page += 1
                submitFiltered()
            }.onFailure { e ->
                val msg = (e as? ApiException)?.message ?: "加载失败，请检查网络"
                // The full-screen error with retry appears only when nothing is loaded; otherwise
                // a toast leaves the list in place.
                if (allItems.isEmpty()) showState(msg, true)
                else Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** 按当前 plat 过滤已加载数据并提交 */
    private fun submitFiltered() {
        val filtered = if (plat == "ALL") allItems
        else allItems.filter { it.platform.equals(plat, ignoreCase = true) }
        // The list is rebuilt from allItems every time, so it is always submitted as a full
        // replacement rather than appended.
        adapter.submit(filtered, append = false)
        if (filtered.isEmpty()) {
            // The first message means nothing is loaded, and the second means loaded items exist
            // but none match the selected platform.
            showState(if (allItems.isEmpty()) "暂无推荐商品\n下拉刷新试试" else "该平台暂无可推荐商品\n切换其它平台看看", false)
        } else hideState()
    }

    private fun showState(text: String, retry: Boolean) {
        b.stateBox.visibility = View.VISIBLE
        b.tvState.text = text
        b.btnRetry.visibility = if (retry) View.VISIBLE else View.GONE
    }

    private fun hideState() { b.stateBox.visibility = View.GONE }

    /**
     * Clearing the binding releases the view, and the load coroutine checks it before touching the
     * UI.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
