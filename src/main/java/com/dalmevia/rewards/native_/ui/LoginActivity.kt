/*
 * Drives email sign-in, either by an emailed one-time code or by password, and stores the returned
 * token and user id in Api before closing. The send-code button starts a request and then a
 * 60-second resend countdown tracked in countdownJob. The login button and the password field's
 * editor action both lead to submit, which branches on passwordMode. Network calls run on
 * Dispatchers.IO inside runCatching, and results are applied back on the lifecycleScope coroutine.
 * The busy flag, isFinishing checks and countdown cancellation stop stale coroutines from touching
 * the views.
 */
package com.dalmevia.rewards.native_.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dalmevia.rewards.databinding.ActivityLoginBinding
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

class LoginActivity : AppCompatActivity() {
    private lateinit var b: ActivityLoginBinding
    /**
     * Set for the whole login request so repeated taps or editor actions send only one request;
     * cleared once the request returns, whether it succeeded or failed.
     */
    private var busy = false
    private var countdownJob: Job? = null
    private var passwordMode = false

    companion object {
        fun start(context: Context) {
            // CLEAR_TOP together with SINGLE_TOP reuses an existing LoginActivity and drops the
            // activities above it instead of stacking a second copy.
            val intent = Intent(context, LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Android requires NEW_TASK when starting an activity from a non-Activity context,
            // such as an application context.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any click listener is attached, so every Api call below happens after init.
        Api.init(this)
        b = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(b.root)

        b.btnSendCode.setOnClickListener { sendCode() }
        b.btnLogin.setOnClickListener { submit() }
        b.btnSwitchMode.setOnClickListener { toggleMode() }
        b.tvRecover.setOnClickListener { RecoverActivity.start(this) }
        // Returning true marks the editor action as consumed.
        b.etPassword.setOnEditorActionListener { _, _, _ -> submit(); true }

        // 按返回时「最小化到桌面」，不 finish
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // The activity stays alive and only its task goes to the background.
            override fun handleOnBackPressed() { moveTaskToBack(true) }
        })
    }

    private fun toggleMode() {
        passwordMode = !passwordMode
        b.etCode.visibility = if (passwordMode) View.GONE else View.VISIBLE
        b.btnSendCode.visibility = if (passwordMode) View.GONE else View.VISIBLE
        b.etPassword.visibility = if (passwordMode) View.VISIBLE else View.GONE
        b.btnSwitchMode.text = if (passwordMode) "用验证码登录" else "用密码登录"
    }

    private fun sendCode() {
        val email = b.etEmail.text.toString().trim()
        if (email.isBlank()) { toast("请先填写邮箱"); return }
        if (!email.contains("@")) { toast("邮箱格式不对"); return }
        b.btnSendCode.isEnabled = false
        b.btnSendCode.text = "发送中…"
        lifecycleScope.launch {
            val r = withContext(Dispatchers.IO) {
                // runCatching turns network and API errors into a failed Result, so the button is
                // re-enabled instead of staying on the sending label.
                runCatching { Api.post("/api/auth/email-code?scene=LOGIN", JSONObject().put("email", email).put("phone", "")) }
            }
            r.onSuccess {
                toast("验证码已发送，请查收邮箱")
                startCountdown()
            }
            r.onFailure {
                b.btnSendCode.isEnabled = true
                b.btnSendCode.text = "获取验证码"
                toast((it as? ApiException)?.message ?: "发送失败，请稍后重试")
            }
        }
    }

    // 60 秒重发倒计时
    private fun startCountdown() {
        // Cancels any earlier countdown so two loops never write the button text at the same time.
        countdownJob?.cancel()
        countdownJob = lifecycleScope.launch {
            // The button shows 60s, 59s … 1s, one label per second, and is restored after 60
            // ticks.
            var s = 60
            while (s > 0) {
                if (isFinishing) return@launch
                b.btnSendCode.text = "${s}s"
                b.btnSendCode.isEnabled = false
                delay(1000); s--
            }
            if (!isFinishing) {
                b.btnSendCode.text = "获取验证码"
                b.btnSendCode.isEnabled = true
            }
        }
    }

    private fun submit() {
        if (busy) return
        val email = b.etEmail.text.toString().trim()
        if (email.isBlank() || !email.contains("@")) { toast("请填写正确的邮箱"); return }
        busy = true
        b.btnLogin.text = "登录中…"
        lifecycleScope.launch {
            val r = withContext(Dispatchers.IO) {
                runCatching {
                    if (passwordMode) {
                        val pwd = b.etPassword.text.toString()
                        // Thrown inside runCatching, this ApiException reaches onFailure, and its
                        // message is shown just like a server error.
                        if (pwd.isBlank()) throw ApiException(-1, "请填写密码")
                        Api.post("/api/auth/login-password", JSONObject().put("email", email).put("password", pwd))
                    } else {
                        val code = b.etCode.text.toString().trim()
                        if (code.isBlank()) throw ApiException(-1, "请填写验证码")
                        Api.post("/api/auth/email-login", JSONObject().put("email", email).put("code", code))
                    }
                }
            }
            // Cleared before the isFinishing check, so busy is reset even when the result is
            // ignored.
            busy = false
            if (isFinishing) return@launch
            b.btnLogin.text = "登 录"
            r.onSuccess { d ->
                val token = d.str("token")
                val uid = d.num("userId").toLong()
                // Returning here leaves the activity open and the token unset, so the user can try
                // again.
                if (token.isBlank()) { toast("登录返回异常，请重试"); return@onSuccess }
                Api.token = token
                // A non-positive uid leaves the previously stored Api.userId unchanged.
                if (uid > 0) Api.userId = uid
                if (d.optBoolean("needProfile", false)) {
                    toast("已登录，请到「我的」补充手机号")
                } else toast("登录成功")
                finish()
            }.onFailure { toast((it as? ApiException)?.message ?: "登录失败，请稍后重试") }
        }
    }

    private fun toast(msg: String) {
        // Suppressed while finishing, so late coroutine results never show a toast on a closing
        // screen.
        if (!isFinishing) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        countdownJob?.cancel()
        super.onDestroy()
    }
}
