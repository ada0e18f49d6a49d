/*
 * Shows the signed-in user's order dashboard: asset totals, order counts and the first page of
 * orders. It also lets the user start a backend sync, recover a missing order or open withdrawal.
 * load() is the single refresh path: it calls three endpoints in turn on the IO dispatcher, binds
 * each that succeeded and reports the first failure. Sync and recovery both end in load(), and
 * pollSync() checks sync status every two seconds for at most about 30 seconds. All view access
 * goes through the binding, which exists only between onCreateView and onDestroyView.
 */
package com.dalmevia.rewards.native_.ui

import android.app.AlertDialog
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalmevia.rewards.R
import com.dalmevia.rewards.databinding.FragmentOrdersBinding
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.core.ApiException
import com.dalmevia.rewards.native_.core.OrderPage
import com.dalmevia.rewards.native_.core.OrderStats
import com.dalmevia.rewards.native_.core.num
import com.dalmevia.rewards.native_.ui.adapter.OrderAdapter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class OrdersFragment : Fragment() {

    private var _binding: FragmentOrdersBinding? = null
    /**
     * Throws if read while _binding is null, so coroutine code checks _binding or isAdded before
     * touching views.
     */
    private val b get() = _binding!!
    /**
     * Set in onViewCreated; onResume checks isInitialized so it never loads before the views and
     * adapter are wired up.
     */
    private lateinit var adapter: OrderAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentOrdersBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = OrderAdapter()
        b.recycler.layoutManager = LinearLayoutManager(requireContext())
        b.recycler.adapter = adapter

        b.refresh.setColorSchemeResources(R.color.brand)
        b.refresh.setOnRefreshListener { triggerSync() }
        b.syncBar.setOnClickListener { triggerSync() }
        b.btnRecover.setOnClickListener { showRecover() }
        b.btnWithdraw.setOnClickListener { openWithdraw() }
        load()
    }

    override fun onResume() {
        super.onResume()
        // Reloads whenever the fragment returns to the foreground, so data changed in the login or
        // withdrawal activities shows up.
        if (::adapter.isInitialized) load()
    }

    /** 触发后端订单同步，并轮询进度提示结果 */
    private fun triggerSync() {
        // For logged-out users, load() shows the zeroed placeholder state and stops the
        // pull-to-refresh spinner.
        if (!Api.isLoggedIn()) { load(); return }
        Toast.makeText(requireContext(), "正在同步订单…", Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            val r = withContext(Dispatchers.IO) {
                // Current data is loaded either way; a failed sync request is shown and not polled.
                runCatching { Api.syncOrders(24) }
            }
            load()                                          // 先刷一遍现有数据
            // A failed sync request is reported and return@launch skips polling entirely.
            r.exceptionOrNull()?.let { handleError(it); return@launch }
            pollSync()                                      // 再轮询进度
        }
    }

    /** 轮询同步状态直到空闲（上限 ~30s），提示新增/更新数量 */
    private suspend fun pollSync() {
        // The 2 s delay runs before each check, so a 30 s deadline allows about 15 status requests
        // at most.
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            delay(2000)
            // Stops polling once the fragment is detached, because requireContext() below would
            // throw.
            if (!isAdded) return
            // A failed or null status request ends polling silently, with no completion toast and
            // no reload.
            val st = withContext(Dispatchers.IO) { runCatching { Api.syncStatus() }.getOrNull() } ?: return
            if (!st.optBoolean("running", false)) {
                // Counts created and updated orders together; for example created 3 and updated 2
                // reports 5, while 0 shows the no-new-orders message.
                val n = st.optInt("created", 0) + st.optInt("updated", 0)
                withContext(Dispatchers.Main) {
                    Toast.makeText(requireContext(),
                        if (n > 0) "同步完成，新增/更新 $n 笔订单" else "同步完成，暂无新订单",
                        Toast.LENGTH_SHORT).show()
                }
                load()                                      // 刷新订单
                return
            }
        }
    }

    private fun load() {
        if (!Api.isLoggedIn()) {
            showNotLogin()
            b.refresh.isRefreshing = false
            return
        }
        // The three requests run one after another, each wrapped in runCatching, so one failing
        // endpoint does not stop the others from loading.
        lifecycleScope.launch {
            val statsResult = withContext(Dispatchers.IO) {
                runCatching { Api.get("/api/order/stats") }
            }
            val assetResult = withContext(Dispatchers.IO) {
                runCatching { Api.get("/api/asset/summary") }
            }
            val listResult = withContext(Dispatchers.IO) {
                runCatching { Api.get("/api/order/list", mapOf("status" to "", "pageNo" to "1", "pageSize" to "30")) }
            }
            // The view may have been destroyed while the requests ran.
            if (_binding == null) return@launch
            // The spinner stops whatever the outcome, including when every request failed.
            b.refresh.isRefreshing = false

            statsResult.onSuccess { bindOrderStats(OrderStats.from(it)) }
            assetResult.onSuccess { bindAsset(it) }
            listResult.onSuccess { resp ->
                val page = OrderPage.from(resp)
                adapter.submit(page.records)
                b.tvEmpty.visibility = if (page.records.isEmpty()) View.VISIBLE else View.GONE
                b.recycler.visibility = if (page.records.isEmpty()) View.GONE else View.VISIBLE
            }

            // Only the first failure, in stats, asset, list order, is shown, so three failing
            // requests produce a single toast.
            listOf(statsResult, assetResult, listResult).mapNotNull { it.exceptionOrNull() }.firstOrNull()?.let {
                handleError(it)
            }
        }
    }

    private fun bindAsset(a: JSONObject) {
        b.tvBalance.text = money(a.num("balance"))
        b.tvPending.text = money(a.num("pendingCommission"))
        b.tvFrozen.text = money(a.num("settledCommission"))
        b.tvTotalSaved.text = money(a.num("totalCommission"))
    }

    private fun bindOrderStats(s: OrderStats) {
        b.tvOrderTotal.text = "${s.total}"
        // The running count adds paid and settled orders; for example 4 paid and 6 settled shows
        // 10.
        b.tvOrderRunning.text = "${s.paid + s.settled}"
        b.tvOrderInvalid.text = "${s.invalid}"
    }

    private fun openWithdraw() {
        if (!Api.isLoggedIn()) { LoginActivity.start(requireContext()); return }
        WithdrawApplyActivity.start(requireContext())
    }

    /**
     * Leaves the refresh spinner to the caller; load() turns it off right after this.
     */
    private fun showNotLogin() {
        b.tvBalance.text = money(0.0)
        b.tvPending.text = money(0.0)
        b.tvFrozen.text = money(0.0)
        b.tvTotalSaved.text = money(0.0)
        b.tvOrderTotal.text = "0"
        b.tvOrderRunning.text = "0"
        b.tvOrderInvalid.text = "0"
        adapter.submit(emptyList())
        b.recycler.visibility = View.GONE
        b.tvEmpty.visibility = View.VISIBLE
        b.tvEmpty.text = "登录后查看你的订单"
    }

    private fun showRecover() {
        val ctx = requireContext()
        val platformEt = EditText(ctx).apply { hint = "平台，如 PDD / TAOBAO / JD"; inputType = InputType.TYPE_CLASS_TEXT }
        val snEt = EditText(ctx).apply { hint = "平台订单号"; inputType = InputType.TYPE_CLASS_TEXT }
        val lay = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(50, 30, 50, 10)
            addView(platformEt)
            addView(snEt)
        }
        AlertDialog.Builder(ctx)
            .setTitle("订单找回")
            .setMessage("确实下单但未显示时，提交平台订单号，系统会向平台查询并尝试绑定。")
            .setView(lay)
            .setNegativeButton("取消", null)
            .setPositiveButton("提交") { _, _ ->
                val p = platformEt.text.toString().trim().uppercase()
                val sn = snEt.text.toString().trim()
                if (p.isNotBlank() && sn.isNotBlank()) submitRecover(p, sn)
                else Toast.makeText(ctx, "请填写平台与订单号", Toast.LENGTH_SHORT).show()
            }
            .show()
    }

    private fun submitRecover(platform: String, orderSn: String) {
        lifecycleScope.launch {
            val r = withContext(Dispatchers.IO) {
                runCatching { Api.recoverOrder(platform, orderSn) }
            }
            // On success the response's "msg" is shown, or a default text; on failure an
            // ApiException message is shown, otherwise a network hint.
            val msg = r.fold({ it.optString("msg", "已提交找回") }, { (it as? ApiException)?.message ?: "找回失败，请检查网络" })
            // The request may finish after the fragment is detached, when requireContext() would
            // throw.
            if (isAdded) Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show()
            // Reloads only on success so that a newly bound order appears in the list.
            if (r.isSuccess) load()
        }
    }

    private fun handleError(e: Throwable) {
        // Errors that are not ApiException, such as network errors, get a generic message.
        val msg = (e as? ApiException)?.message ?: "加载失败，请检查网络"
        if (isAdded) Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Always two decimals, for example 12.5 becomes "12.50"; the fixed locale keeps the decimal
     * point the same on every device.
     */
    private fun money(v: Double) = String.format(Locale.CHINA, "%.2f", v)

    /**
     * Clearing the binding releases the views; a load() still in flight sees null and returns
     * without binding.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
