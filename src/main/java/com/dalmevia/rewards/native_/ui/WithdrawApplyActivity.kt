/*
 * Lets the user request a withdrawal. On creation it fetches the asset summary to learn the
 * withdrawable balance. It then keeps an amount field, four quick-amount chips and a two-way
 * channel toggle in step as the user edits, with every text change recomputing the expected amount
 * and the chip highlight. Submitting checks the amount against a 1-yuan minimum and the loaded
 * balance, disables the button while the POST runs on the IO dispatcher, and either closes the
 * page or shows the error message. The listeners share the balance, the channel and the in-flight
 * flag as state.
 */
package com.dalmevia.rewards.native_.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.dalmevia.rewards.R
import com.dalmevia.rewards.databinding.ActivityWithdrawApplyBinding
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.core.ApiException
import com.dalmevia.rewards.native_.core.num
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 提现申请页。
 * - 顶部"可提现"展示 + 全部提现
 * - 金额输入框 + 快捷金额 chips（5/10/20/50）
 * - 渠道切换（微信 / 支付宝）
 * - 实时预计到账
 * - 主提交按钮
 *
 * 提交：POST /api/withdraw/apply，body { amount, channel, accountMask }
 */
class WithdrawApplyActivity : AppCompatActivity() {

    companion object {
        /** 跳转到提现申请页。 */
        fun start(context: Context) {
            context.startActivity(Intent(context, WithdrawApplyActivity::class.java))
        }
    }

    /**
     * Assigned in onCreate before any listener or coroutine can read it.
     */
    private lateinit var b: ActivityWithdrawApplyBinding
    /**
     * Stays 0.0 until loadBalance succeeds, so until then "all" is refused and any amount of 1 or
     * more fails the balance check in submit.
     */
    private var balance: Double = 0.0
    /** 当前选择渠道，默认 WECHAT。 */
    private var channel: String = "WECHAT"
    /**
     * Blocks a second submit while a request is in flight; it is cleared on the main thread once
     * the request returns.
     */
    private var submitting: Boolean = false

    /**
     * Keeps each chip's value next to its view so refreshExpect can restyle the chip that matches
     * the typed amount.
     */
    private val quickChips = mutableListOf<Pair<Double, TextView>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Api is set up with this context before loadBalance or submit can issue a request.
        Api.init(this)
        b = ActivityWithdrawApplyBinding.inflate(layoutInflater)
        setContentView(b.root)

        b.btnBack.setOnClickListener { finish() }
        b.btnAll.setOnClickListener {
            // 点击填入可提现余额
            if (balance <= 0.0) {
                showError("当前没有可提现余额")
                return@setOnClickListener
            }
            // setText fires the TextWatcher, so the expected amount and chip highlight update as
            // well.
            b.etAmount.setText(money(balance))
            b.etAmount.setSelection(b.etAmount.text.length)
        }
        b.etAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { refreshExpect() }
        })

        buildQuickRow()
        paintChannel()

        b.btnWechat.setOnClickListener {
            channel = "WECHAT"
            paintChannel()
        }
        b.btnAlipay.setOnClickListener {
            channel = "ALIPAY"
            paintChannel()
        }
        b.btnSubmit.setOnClickListener { submit() }

        loadBalance()
    }

    private fun buildQuickRow() {
        val values = listOf(5.0, 10.0, 20.0, 50.0)
        values.forEachIndexed { idx, v ->
            val tv = TextView(this).apply {
                text = "¥${v.toInt()}"
                gravity = Gravity.CENTER
                textSize = 13f
                setTextColor(ContextCompat.getColor(this@WithdrawApplyActivity, R.color.text_3))
                setBackgroundResource(R.drawable.bg_btn_ghost)
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                    // Every chip but the last gets an 8dp end margin converted to pixels, for
                    // example 24px at density 3.
                    if (idx != values.size - 1) marginEnd = (8 * resources.displayMetrics.density).toInt()
                }
                setOnClickListener {
                    // Filling the field this way also runs refreshExpect, which highlights this
                    // chip.
                    b.etAmount.setText(money(v))
                    b.etAmount.setSelection(b.etAmount.text.length)
                    showError(null)
                }
            }
            b.quickRow.addView(tv)
            quickChips.add(v to tv)
        }
    }

    private fun paintChannel() {
        // Any value other than WECHAT paints Alipay as the selected button.
        val isWechat = channel == "WECHAT"
        // 微信按钮
        b.btnWechat.setBackgroundResource(if (isWechat) R.drawable.bg_btn_primary else R.drawable.bg_btn_ghost)
        b.tvWechat.setTextColor(
            ContextCompat.getColor(this, if (isWechat) R.color.white else R.color.text_3)
        )
        // 支付宝按钮
        b.btnAlipay.setBackgroundResource(if (isWechat) R.drawable.bg_btn_ghost else R.drawable.bg_btn_primary)
        b.tvAlipay.setTextColor(
            ContextCompat.getColor(this, if (isWechat) R.color.text_3 else R.color.white)
        )
    }

    private fun loadBalance() {
        lifecycleScope.launch {
            // runCatching inside the IO block turns network or parse exceptions into a Result that
            // is then handled on the main thread.
            val res = withContext(Dispatchers.IO) { runCatching { Api.get("/api/asset/summary") } }
            res.onSuccess { o ->
                balance = o.num("balance")
                b.tvBalance.text = money(balance)
                val pending = o.num("pendingCommission")
                val settled = o.num("settledCommission")
                b.tvAssetTip.text = "待结算 ¥${money(pending)} · 冻结中 ¥${money(settled)}\n满 1 元可提现，工作日 3 天内到账"
            }
            res.onFailure {
                // An ApiException's message is shown as is, and any other failure gets generic
                // text. balance keeps its previous value.
                b.tvAssetTip.text = (it as? ApiException)?.message ?: "余额加载失败，请检查网络"
            }
        }
    }

    private fun refreshExpect() {
        val amt = currentAmount()
        b.tvExpect.text = "¥${money(amt)}"
        // 高亮对应的快捷 chip
        quickChips.forEach { (v, tv) ->
            val match = abs(amt - v) < 0.001
            tv.setBackgroundResource(if (match) R.drawable.bg_btn_primary else R.drawable.bg_btn_ghost)
            tv.setTextColor(
                ContextCompat.getColor(this, if (match) R.color.white else R.color.text_3)
            )
        }
    }

    private fun currentAmount(): Double =
        b.etAmount.text.toString().trim().toDoubleOrNull() ?: 0.0

    private fun submit() {
        if (submitting) return
        val amt = currentAmount()
        // For example, 0.5 is rejected here before any request is made.
        if (amt < 1.0) { showError("最低提现金额为 1 元"); return }
        // For example, a balance of 30 with an amount of 50 shows the message with 30.00.
        if (amt > balance) { showError("可提现余额不足，当前余额 %.2f 元".format(Locale.CHINA, balance)); return }

        // 收款账号 accountMask 传空串
        submitting = true
        b.btnSubmit.isEnabled = false
        b.btnSubmit.text = "提交中…"

        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                runCatching {
                    val body = JSONObject().put("amount", amt).put("channel", channel).put("accountMask", "")
                    Api.post("/api/withdraw/apply", body)
                }
            }
            // The button state is restored before the finishing check, so it is reset whichever
            // branch follows.
            submitting = false
            b.btnSubmit.isEnabled = true
            b.btnSubmit.text = "确认提现"
            // Skips the toast or error if the page is already closing.
            if (isFinishing) return@launch
            res.onSuccess {
                showError(null)
                Toast.makeText(this@WithdrawApplyActivity, "提现申请已提交，预计 3 天内到账", Toast.LENGTH_LONG).show()
                finish()
            }.onFailure {
                showError((it as? ApiException)?.message ?: "提交失败，请稍后重试")
            }
        }
    }

    /**
     * null or blank text hides the error line, which is how the chips and a successful submit
     * clear an earlier error.
     */
    private fun showError(msg: String?) {
        if (msg.isNullOrBlank()) {
            b.tvError.visibility = View.GONE
        } else {
            b.tvError.visibility = View.VISIBLE
            b.tvError.text = msg
        }
    }

    /**
     * Always two decimals with a dot separator, whatever the device locale, for example 5.0
     * becomes "5.00".
     */
    private fun money(v: Double): String = String.format(Locale.CHINA, "%.2f", v)
}
