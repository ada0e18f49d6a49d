/*
 * Recovers an account in two steps: an email plus a six-digit code is verified by the server for a
 * recoverToken, and that token then unlocks either a phone rebind or a password reset. The whole
 * screen is built in code by buildUi, and step 2 stays hidden until verify succeeds. Each request
 * runs Api.post on Dispatchers.IO inside lifecycleScope, then updates views back on the main
 * thread. The busy flag is shared by verify and both submit actions, so only one of them runs at a
 * time. Both submits send the recoverToken that verify stored, and a success goes to
 * loginAndFinish, which stores the login state and closes the screen.
 */
package com.dalmevia.rewards.native_.ui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.dalmevia.rewards.R
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.core.ApiException
import com.dalmevia.rewards.native_.core.num
import com.dalmevia.rewards.native_.core.str

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * 找回账号：
 * 1) 注册邮箱 + 验证码 -> 单次 recoverToken；
 * 2) 同一 recoverToken 下改绑手机号或重置密码；
 * 3) 改绑/重置成功后保存登录态并关闭页面。
 */
class RecoverActivity : AppCompatActivity() {

    /**
     * Converts dp to pixels and truncates toward zero; for example, dp(24) at density 2.75 gives
     * 66. It reads resources at call time, so it works only once the activity is attached, as it
     * is during onCreate.
     */
    private val dp = { v: Int -> (v * resources.displayMetrics.density).toInt() }
    private fun color(id: Int) = ContextCompat.getColor(this, id)

    private lateinit var etEmail: EditText
    private lateinit var etCode: EditText
    private lateinit var btnSend: TextView
    private lateinit var btnVerify: TextView
    private lateinit var boxStep2: LinearLayout
    private lateinit var tvMasked: TextView

    // 模式切换：换绑手机号 / 重置密码
    private lateinit var btnModePhone: TextView
    private lateinit var btnModePwd: TextView
    private lateinit var boxPhoneForm: LinearLayout
    private lateinit var boxPwdForm: LinearLayout

    private lateinit var etNewPhone: EditText
    private lateinit var etOldPwd: EditText   // 改绑时填原密码
    private lateinit var etOldPhone: EditText // 重置密码时填原手机号
    private lateinit var etNewPwd: EditText   // 重置密码时填新密码

    private lateinit var btnDoPhone: TextView
    private lateinit var btnDoPwd: TextView

    /**
     * Stays empty until verify gets a non-blank token, and both submit requests send whatever
     * value it holds.
     */
    private var recoverToken: String = ""
    /**
     * Kept so that a new countdown can cancel the running one instead of two loops writing to
     * btnSend.
     */
    private var countdownJob: Job? = null
    /**
     * True while a verify, phone-change or password-reset request is in flight; sendCode does not
     * consult it.
     */
    private var busy = false

    companion object {
        fun start(ctx: Context) = ctx.startActivity(Intent(ctx, RecoverActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before buildUi, so Api.init has already been called by the time any button can fire
        // a request.
        Api.init(this)
        setContentView(buildUi())
    }

    private fun buildUi(): View {
        val pad = dp(24)
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            setBackgroundColor(color(R.color.bg))
        }

        root.addView(TextView(this).apply {
            text = "找回账号"; textSize = 22f
            setTextColor(color(R.color.text_1))
            setTypeface(typeface, Typeface.BOLD)
        })
        root.addView(TextView(this).apply {
            text = "先用注册邮箱验证身份，再选择要重置的项目"
            textSize = 13f
            setTextColor(color(R.color.text_4))
            setPadding(0, dp(8), 0, dp(4))
        })

        // ── Step 1：邮箱 + 验证码 ──
        etEmail = input("注册邮箱", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        root.addView(etEmail)

        // The code field gets zero width with weight 1, so it fills whatever space the send button
        // leaves.
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(12) }
        }
        etCode = input("6 位验证码", InputType.TYPE_CLASS_NUMBER)
        etCode.layoutParams = LinearLayout.LayoutParams(0, dp(50), 1f)
        row.addView(etCode)
        btnSend = TextView(this).apply {
            text = "获取验证码"; textSize = 13f; gravity = Gravity.CENTER
            setTextColor(color(R.color.brand)); background = getDrawable(R.drawable.bg_btn_ghost)
            isEnabled = true
            setPadding(dp(16), 0, dp(16), 0)
            layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, dp(50)).apply { marginStart = dp(10) }
            setOnClickListener { sendCode() }
        }
        row.addView(btnSend)
        root.addView(row)

        btnVerify = primary("验证身份")
        btnVerify.setOnClickListener { verify() }
        root.addView(btnVerify)

        // ── Step 2：后续步骤 ──
        boxStep2 = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            visibility = View.GONE
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(20) }
        }

        tvMasked = TextView(this).apply {
            textSize = 13f; setTextColor(color(R.color.text_2)); setPadding(0, 0, 0, dp(12))
        }
        boxStep2.addView(tvMasked)

        // 模式切换行
        val modeRow = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        btnModePhone = modeButton("换绑手机号", true)
        btnModePhone.layoutParams = LinearLayout.LayoutParams(0, dp(44), 1f)
        btnModePhone.setOnClickListener { showPhoneForm() }
        modeRow.addView(btnModePhone)

        btnModePwd = modeButton("重置密码", false)
        btnModePwd.layoutParams = LinearLayout.LayoutParams(0, dp(44), 1f).apply { marginStart = dp(10) }
        btnModePwd.setOnClickListener { showPwdForm() }
        modeRow.addView(btnModePwd)
        boxStep2.addView(modeRow)

        // 换绑手机号表单
        boxPhoneForm = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            visibility = View.GONE
        }
        boxPhoneForm.addView(hint("需输入新手机号，并用原登录密码确认身份"))
        etNewPhone = input("新手机号", InputType.TYPE_CLASS_PHONE)
        boxPhoneForm.addView(etNewPhone)
        etOldPwd = input("原登录密码", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        boxPhoneForm.addView(etOldPwd)
        btnDoPhone = primary("确认换绑手机号")
        btnDoPhone.setOnClickListener { doChangePhone() }
        boxPhoneForm.addView(btnDoPhone)
        boxStep2.addView(boxPhoneForm)

        // 重置密码表单
        boxPwdForm = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            visibility = View.GONE
        }
        boxPwdForm.addView(hint("需输入原手机号确认身份，再设置新密码"))
        etOldPhone = input("原手机号", InputType.TYPE_CLASS_PHONE)
        boxPwdForm.addView(etOldPhone)
        etNewPwd = input("新密码（6-20 位）", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        boxPwdForm.addView(etNewPwd)
        btnDoPwd = primary("确认重置密码")
        btnDoPwd.setOnClickListener { doChangePassword() }
        boxPwdForm.addView(btnDoPwd)
        boxStep2.addView(boxPwdForm)

        root.addView(boxStep2)

        // The ScrollView wraps the column so that the expanded step-2 forms can still be reached
        // when they are taller than the screen.
        return ScrollView(this).apply {
            setBackgroundColor(color(R.color.bg))
            addView(root)
        }
    }

    private fun hint(t: String) = TextView(this).apply {
        text = t; textSize = 12f; setTextColor(color(R.color.text_4)); setPadding(0, dp(14), 0, 0)
    }

    private fun input(hint: String, inputType: Int) = EditText(this).apply {
        this.hint = hint; this.inputType = inputType; textSize = 14f
        setTextColor(color(R.color.text_1)); setHintTextColor(color(R.color.text_4))
        background = getDrawable(R.drawable.bg_input)
        setPadding(dp(14), 0, dp(14), 0)
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, dp(50)).apply { topMargin = dp(10) }
    }

    private fun primary(text: String) = TextView(this).apply {
        this.text = text; textSize = 16f; gravity = Gravity.CENTER
        setTextColor(color(R.color.white)); setTypeface(typeface, Typeface.BOLD)
        background = getDrawable(R.drawable.bg_btn_primary)
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, dp(50)).apply { topMargin = dp(16) }
    }

    /**
     * Sets the initial look of a mode button, using the same filled or outline styles that
     * showPhoneForm and showPwdForm switch between later.
     */
    private fun modeButton(text: String, active: Boolean) = TextView(this).apply {
        this.text = text; textSize = 14f; gravity = Gravity.CENTER
        setTypeface(typeface, Typeface.BOLD)
        if (active) {
            setTextColor(color(R.color.white)); background = getDrawable(R.drawable.bg_btn_primary)
        } else {
            setTextColor(color(R.color.brand)); background = getDrawable(R.drawable.bg_btn_outline)
        }
    }

    /**
     * This method and showPwdForm mirror each other: exactly one form is visible, its mode button
     * is filled, and the other button is outlined.
     */
    private fun showPhoneForm() {
        boxPhoneForm.visibility = View.VISIBLE
        boxPwdForm.visibility = View.GONE
        btnModePhone.setTextColor(color(R.color.white)); btnModePhone.setBackgroundResource(R.drawable.bg_btn_primary)
        btnModePwd.setTextColor(color(R.color.brand)); btnModePwd.setBackgroundResource(R.drawable.bg_btn_outline)
    }

    private fun showPwdForm() {
        boxPwdForm.visibility = View.VISIBLE
        boxPhoneForm.visibility = View.GONE
        btnModePwd.setTextColor(color(R.color.white)); btnModePwd.setBackgroundResource(R.drawable.bg_btn_primary)
        btnModePhone.setTextColor(color(R.color.brand)); btnModePhone.setBackgroundResource(R.drawable.bg_btn_outline)
    }

    // ── 发送验证码 ──
    private fun email(): String {
        return etEmail.text.toString().trim()
    }

    private fun sendCode() {
        val e = email()
        // The check only requires a non-blank value that contains '@', so a value like "a@"
        // passes.
        if (e.isBlank() || !e.contains("@")) { toast("请填写正确的邮箱"); return }
        // The button is disabled before the request starts, so repeated taps cannot send several
        // codes. A failure restores the button, and a success hands it to the countdown.
        btnSend.isEnabled = false; btnSend.text = "发送中…"
        lifecycleScope.launch {
            val r = withContext(Dispatchers.IO) {
                runCatching {
                    Api.post("/api/auth/email-code?scene=RECOVER",
                        JSONObject().put("email", e).put("phone", ""))
                }
            }
            // If the activity is closing, no views are touched and no toast is shown.
            if (isFinishing) return@launch
            r.onSuccess { toast("验证码已发送，请查收邮箱") }.onFailure { btnSend.isEnabled = true; btnSend.text = "获取验证码"; toast(msgOf(it)) }
            if (r.isSuccess) startCountdown()
        }
    }

    /**
     * Counts 60 one-second ticks, showing "60s" down to "1s", then restores the label and enables
     * the button. Calling it again cancels the previous countdown first.
     */
    private fun startCountdown() {
        countdownJob?.cancel()
        countdownJob = lifecycleScope.launch {
            var s = 60
            while (s > 0) { if (isFinishing) return@launch; btnSend.text = "${s}s"; btnSend.isEnabled = false; delay(1000); s-- }
            if (isFinishing) return@launch
            btnSend.text = "获取验证码"; btnSend.isEnabled = true
        }
    }

    // ── Step 1：验证身份 → 获取 recoverToken ──
    private fun verify() {
        // Returns silently while another request is in flight.
        if (busy) return
        val e = email(); val code = etCode.text.toString().trim()
        if (e.isBlank() || !e.contains("@")) { toast("请填写正确的邮箱"); return }
        // Only the length is checked here, so any six characters are sent. The number keyboard
        // comes only from the input type.
        if (code.length != 6) { toast("请输入 6 位验证码"); return }
        busy = true; btnVerify.text = "验证中…"
        lifecycleScope.launch {
            val r = withContext(Dispatchers.IO) {
                runCatching { Api.post("/api/auth/recover/verify", JSONObject().put("email", e).put("code", code)) }
            }
            if (isFinishing) return@launch
            // busy is cleared and the label restored before the result is examined, so both
            // success and failure leave the button usable again.
            busy = false; btnVerify.text = "验证身份"
            r.onSuccess { d ->
                if (!d.optBoolean("found", false)) {
                    toast(d.optString("message", "若该邮箱已注册，确认信息已发送"))
                    return@onSuccess
                }
                recoverToken = d.str("recoverToken")
                // A response without a token is treated as a failure, so step 2 stays hidden and
                // recoverToken stays blank.
                if (recoverToken.isBlank()) { toast("验证返回异常，请重试"); return@onSuccess }
                val masked = d.str("maskedPhone")
                tvMasked.text = if (masked.isBlank()) "当前手机号：未绑定" else "当前绑定手机：$masked"
                boxStep2.visibility = View.VISIBLE
                // Step-1 inputs are locked, so the email() that both submit methods read later is
                // the same address that was verified.
                countdownJob?.cancel(); btnVerify.isEnabled = false; etEmail.isEnabled = false; etCode.isEnabled = false; btnSend.isEnabled = false
                // The phone form is shown by default after verification.
                showPhoneForm()
                toast("验证通过，请选择要重置的项目")
            }.onFailure { toast(msgOf(it)) }
        }
    }

    // ── 换绑手机号 ──
    private fun doChangePhone() {
        if (busy) return
        val np = etNewPhone.text.toString().trim()
        // The password is not trimmed, so leading or trailing spaces are sent exactly as typed.
        val op = etOldPwd.text.toString()
        // Accepts 11 digits that start with 1 followed by 3-9. For example, 13812345678 passes and
        // 12812345678 fails.
        if (!np.matches(Regex("^1[3-9]\\d{9}$"))) { toast("请输入正确的新手机号"); return }
        if (op.isBlank()) { toast("请输入原登录密码"); return }
        busy = true; btnDoPhone.text = "提交中…"
        lifecycleScope.launch {
            val r = withContext(Dispatchers.IO) {
                runCatching {
                    // Sends the stored recoverToken together with the email read again from the
                    // locked field and the original password.
                    Api.post("/api/auth/recover/change-phone", JSONObject()
                        .put("recoverToken", recoverToken).put("newPhone", np).put("email", email()).put("oldPassword", op))
                }
            }
            if (isFinishing) return@launch
            busy = false; btnDoPhone.text = "确认换绑手机号"
            r.onSuccess { loginAndFinish(it, "手机号已换绑") }.onFailure { toast(msgOf(it)) }
        }
    }

    // ── 重置密码 ──
    private fun doChangePassword() {
        if (busy) return
        val op = etOldPhone.text.toString().trim()
        val np = etNewPwd.text.toString()
        if (!op.matches(Regex("^1[3-9]\\d{9}$"))) { toast("请输入正确的原手机号"); return }
        // Only the lower bound is checked here: "12345" is rejected, while any longer value is
        // sent.
        if (np.length < 6) { toast("新密码需为 6-20 位"); return }
        busy = true; btnDoPwd.text = "提交中…"
        lifecycleScope.launch {
            val r = withContext(Dispatchers.IO) {
                runCatching {
                    Api.post("/api/auth/recover/change-password", JSONObject()
                        .put("recoverToken", recoverToken).put("phone", op).put("email", email()).put("newPassword", np))
                }
            }
            if (isFinishing) return@launch
            busy = false; btnDoPwd.text = "确认重置密码"
            r.onSuccess { loginAndFinish(it, "密码已重置") }.onFailure { toast(msgOf(it)) }
        }
    }

    /**
     * Takes the success response from either submit method. If the token is blank, it tells the
     * user to log in again and closes. Otherwise it stores the token, stores userId only when it
     * is greater than zero, shows okMsg and closes.
     */
    private fun loginAndFinish(d: JSONObject, okMsg: String) {
        val token = d.str("token"); val uid = d.num("userId").toLong()
        if (token.isBlank()) { toast("$okMsg，请重新登录"); finish(); return }
        Api.token = token; if (uid > 0) Api.userId = uid
        toast(okMsg); finish()
    }

    /**
     * Uses the exception's message when there is one and falls back to a generic retry text only
     * when the message is null.
     */
    private fun msgOf(t: Throwable): String = (t as? ApiException)?.message ?: t.message ?: "操作失败，请稍后重试"
    /**
     * Toasts are suppressed once finishing. loginAndFinish therefore calls toast before finish(),
     * so its message still appears.
     */
    private fun toast(m: String) { if (!isFinishing) Toast.makeText(this, m, Toast.LENGTH_SHORT).show() }
}
