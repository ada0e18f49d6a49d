/*
 * Shows the user's balance and their withdrawal records, loading both on create and on every
 * resume. load() first checks login, then fetches the asset summary and one page of up to 30
 * records on the IO dispatcher. Each record becomes a (channel, time, amount) triple that is
 * passed to the private adapter. tvState carries the logged-out, empty and error messages. The
 * apply button opens login or the apply screen depending on login state.
 */
package com.dalmevia.rewards.native_.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalmevia.rewards.databinding.ActivityWithdrawBinding
import com.dalmevia.rewards.databinding.ItemWithdrawBinding
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.core.ApiException
import com.dalmevia.rewards.native_.core.num
import com.dalmevia.rewards.native_.core.str
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 提现记录。顶部 ¥余额 + 去提现。 */
class WithdrawActivity : AppCompatActivity() {
    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, WithdrawActivity::class.java))
    }
    private lateinit var b: ActivityWithdrawBinding
    private val adapter = WithdrawAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Api is initialised before the click listener or load() call Api.isLoggedIn or Api.get.
        Api.init(this)
        b = ActivityWithdrawBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.recycler.layoutManager = LinearLayoutManager(this)
        b.recycler.adapter = adapter
        b.btnApplyWithdraw.setOnClickListener {
            if (!Api.isLoggedIn()) LoginActivity.start(this) else WithdrawApplyActivity.start(this)
        }
        load()
    }

    override fun onResume() { super.onResume(); load() }

    private fun load() {
        // When logged out, the screen shows 0.00, clears the list and sets the prompt without any
        // network call.
        if (!Api.isLoggedIn()) { b.tvBalance.text = money(0.0); adapter.submit(emptyList()); showState("登录后查看提现记录"); return }
        lifecycleScope.launch {
            // runCatching inside the IO block returns a Result to the main thread, so a failed
            // summary only zeroes the balance and the list request still runs.
            val s = withContext(Dispatchers.IO) { runCatching { Api.get("/api/asset/summary") } }
            s.onSuccess { b.tvBalance.text = money(it.num("balance")) }
                .onFailure { b.tvBalance.text = money(0.0) }
            val r = withContext(Dispatchers.IO) {
                runCatching { Api.get("/api/withdraw/list",
                    mapOf("pageNo" to "1", "pageSize" to "30")) }
            }
            r.onSuccess { data ->
                val arr = data.optJSONArray("records") ?: data.optJSONArray("list")
                val items = ArrayList<Triple<String, String, Double>>()
                if (arr != null) for (i in 0 until arr.length()) {
                    val o = arr.optJSONObject(i) ?: continue
                    // The channel label falls back from channel to payChannel to method, and may
                    // end blank.
                    val channel = o.str("channel").ifBlank { o.str("payChannel").ifBlank { o.str("method") } }
                    // For an ISO-style timestamp this keeps the date, hour and minute and drops
                    // the seconds and zone.
                    val time = o.str("createdAt").replace("T", " ").take(16)
                    items.add(Triple(channel, time, o.num("amount")))
                }
                adapter.submit(items)
                if (items.isEmpty()) showState("还没有提现记录") else b.tvState.visibility = View.GONE
            }.onFailure { showState((it as? ApiException)?.message ?: "加载失败，请检查网络") }
        }
    }

    private fun showState(text: String) { b.tvState.visibility = View.VISIBLE; b.tvState.text = text }
    /**
     * Locale.CHINA keeps '.' as the decimal separator, so 3.5 becomes "3.50".
     */
    private fun money(v: Double) = String.format(Locale.CHINA, "%.2f", v)

    private class WithdrawAdapter : RecyclerView.Adapter<WithdrawAdapter.VH>() {
        private val data = ArrayList<Triple<String, String, Double>>()
        // Each call replaces the whole list and redraws every row.
        fun submit(list: List<Triple<String, String, Double>>) { data.clear(); data.addAll(list); notifyDataSetChanged() }
        class VH(val b: ItemWithdrawBinding) : RecyclerView.ViewHolder(b.root)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(ItemWithdrawBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        override fun getItemCount() = data.size
        override fun onBindViewHolder(holder: VH, position: Int) {
            val (channel, time, amt) = data[position]
            // A blank channel shows only the plain withdrawal label.
            holder.b.tvChannel.text = if (channel.isBlank()) "提现" else "提现·${channel}"
            holder.b.tvTime.text = time
            holder.b.tvAmount.text = "¥%.2f".format(Locale.CHINA, amt)
        }
    }
}
