/*
 * Shows the signed-in user's notification list. On creation the activity initialises Api, attaches
 * a vertical RecyclerView to the private adapter and loads the list once. The load runs the GET on
 * the IO dispatcher and parses the records (or list) array into title/body/time triples on the
 * main thread. It raises Api.lastNotifyId to the highest id seen, fills the adapter, then posts a
 * mark-all-read request whose result is ignored. Login, empty and error messages appear in tvState
 * rather than in the list.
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
import com.dalmevia.rewards.databinding.ActivityMessagesBinding
import com.dalmevia.rewards.databinding.ItemMessageBinding
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.core.ApiException
import com.dalmevia.rewards.native_.core.str
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 消息通知 —— /api/user/messages (GET)，按列表顺序展示。
 */
class MessagesActivity : AppCompatActivity() {
    private lateinit var b: ActivityMessagesBinding
    private val adapter = MessageAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Api is initialised before load(), because load() reads the login state and lastNotifyId.
        Api.init(this)
        b = ActivityMessagesBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.recycler.layoutManager = LinearLayoutManager(this)
        b.recycler.adapter = adapter
        load()
    }

    private fun load() {
        // Without a login no request is made, and only the hint text is shown.
        if (!Api.isLoggedIn()) {
            showState("登录后查看消息")
            return
        }
        lifecycleScope.launch {
            val r = withContext(Dispatchers.IO) {
                // runCatching keeps any exception thrown by the request inside r, so the success
                // or failure branch then runs on the main thread. Only the first page of up to 50
                // messages is fetched.
                runCatching {
                    Api.get("/api/user/messages", mapOf("pageNo" to "1", "pageSize" to "50"))
                }
            }
            r.onSuccess { res ->
                val records = res.optJSONArray("records") ?: res.optJSONArray("list")
                // 同时记录看过的最大通知 id
                val items = mutableListOf<Triple<String, String, String>>()
                // Starting from the stored id means the value can only grow. Records without an id
                // count as 0. For example, with a stored 12 and ids 10 and 15, the stored value
                // becomes 15.
                var maxId = Api.lastNotifyId
                if (records != null) {
                    for (i in 0 until records.length()) {
                        val record = records.optJSONObject(i) ?: continue
                        val id = record.optLong("id", 0L)
                        if (id > maxId) maxId = id
                        val title = record.str("title").ifBlank { "通知" }
                        val body = record.str("content").ifBlank { record.str("body") }
                        // A value shaped like yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm,
                        // keeping 16 characters.
                        val time = record.str("createdAt").replace("T", " ").take(16)
                        items += Triple(title, body, time)
                    }
                }
                if (maxId > Api.lastNotifyId) Api.lastNotifyId = maxId
                adapter.submit(items)
                // The state text is hidden whenever there is at least one row.
                if (items.isEmpty()) showState("暂无消息") else b.tvState.visibility = View.GONE
                // 标记全部已读
                withContext(Dispatchers.IO) { runCatching { Api.post("/api/user/messages/read") } }
            }.onFailure { showState((it as? ApiException)?.message ?: "加载失败，请检查网络") }
        }
    }

    private fun showState(text: String) {
        b.tvState.visibility = View.VISIBLE
        b.tvState.text = text
    }

    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, MessagesActivity::class.java))
    }

    private class MessageAdapter : RecyclerView.Adapter<MessageAdapter.VH>() {
        private val data = mutableListOf<Triple<String, String, String>>() // title, body, time

        fun submit(list: List<Triple<String, String, String>>) {
            // The whole list is replaced and every row is redrawn.
            data.clear(); data.addAll(list); notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(ItemMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = data.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val (title, body, time) = data[position]
            holder.b.tvTitle.text = title
            holder.b.tvBody.text = body
            holder.b.tvTime.text = time
            // Rows with a blank body collapse the body view.
            holder.b.tvBody.visibility = if (body.isBlank()) View.GONE else View.VISIBLE
        }

        class VH(val b: ItemMessageBinding) : RecyclerView.ViewHolder(b.root)
    }
}
