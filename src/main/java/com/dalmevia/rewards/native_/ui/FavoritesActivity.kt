/*
 * Shows the signed-in user's favorites in a two-column grid and opens an item's detail screen on
 * tap. load() fetches the first page of up to 40 entries. It runs from onCreate, on
 * pull-to-refresh and on every resume. Signed-out users, empty results and failures all go through
 * showState, which hides the grid and shows a text message instead.
 */
package com.dalmevia.rewards.native_.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.dalmevia.rewards.R
import com.dalmevia.rewards.databinding.ActivityFavoritesBinding
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.core.ApiException
import com.dalmevia.rewards.native_.core.Item
import com.dalmevia.rewards.native_.ui.adapter.ItemAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 我的收藏 */
class FavoritesActivity : AppCompatActivity() {

    private lateinit var b: ActivityFavoritesBinding
    private lateinit var adapter: ItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Api is initialized before load() first calls Api.isLoggedIn and Api.get.
        Api.init(this)
        b = ActivityFavoritesBinding.inflate(layoutInflater)
        setContentView(b.root)

        adapter = ItemAdapter { ItemDetailActivity.start(this, it.platform, it.itemId) }
        b.recycler.layoutManager = GridLayoutManager(this, 2)
        b.recycler.adapter = adapter
        b.refresh.setColorSchemeResources(R.color.brand)
        b.refresh.setOnRefreshListener { load() }
        load()
    }

    /** 回到前台时重新加载 */
    override fun onResume() {
        super.onResume()
        if (::adapter.isInitialized) load()
    }

    private fun load() {
        if (!Api.isLoggedIn()) {
            b.refresh.isRefreshing = false
            showState("登录后查看收藏")
            return
        }
        lifecycleScope.launch {
            // runCatching on the IO dispatcher turns network or parse errors into a Result, which
            // the main-thread code below unpacks.
            val r = withContext(Dispatchers.IO) { runCatching { Api.get("/api/favorite/list", mapOf("pageNo" to "1", "pageSize" to "40")) } }
            // The spinner is stopped before the branch, so it ends on success and failure alike.
            b.refresh.isRefreshing = false
            r
                    .onSuccess { data ->
                        val arr = data.optJSONArray("records") ?: data.optJSONArray("list")
                        val list = mutableListOf<Item>()
                        if (arr != null) for (i in 0 until arr.length()) {
                            val o = arr.optJSONObject(i) ?: continue
                            // An entry may wrap the product in an "item" object. Otherwise the
                            // entry itself is parsed as the item.
                            val item = Item.from(o.optJSONObject("item") ?: o)
                            // Entries with a blank itemId are dropped, so three records with one
                            // blank id give two tiles.
                            if (item.itemId.isNotBlank()) list.add(item)
                        }
                        adapter.submit(list, false)
                        if (list.isEmpty()) showState("还没有收藏\n在商品详情页点「收藏」后会出现在这里")
                        else { b.tvState.visibility = View.GONE; b.recycler.visibility = View.VISIBLE }
                    }
                    .onFailure {
                        // An ApiException's own message is shown. Any other error, or a null
                        // message, falls back to the generic network text.
                        showState((it as? ApiException)?.message ?: "加载失败，请检查网络")
                    }
        }
    }

    private fun showState(text: String) { b.tvState.visibility = View.VISIBLE; b.tvState.text = text; b.recycler.visibility = View.GONE }

    companion object {
        fun start(context: Context) { context.startActivity(Intent(context, FavoritesActivity::class.java)) }
    }
}
