package com.dalmevia.rewards

import android.widget.EditText
import com.dalmevia.rewards.Harness.waitFor
import com.dalmevia.rewards.Harness.waitToast
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @Test
    fun logInByEmailCodeRegistersNewUser() {
        val backend = Harness.start()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val email = login.findViewById<EditText>(R.id.etEmail)
        val send = login.findViewById<android.widget.TextView>(R.id.btnSendCode)
        Harness.click(send)
        assertEquals("请先填写邮箱", Harness.toast())
        email.setText("newbie.example.com"); Harness.click(send)
        assertEquals("邮箱格式不对", Harness.toast())
        email.setText("newbie@example.com"); Harness.click(send)
        waitToast("验证码已发送")
        assertEquals("60s", send.text.toString())
        val code = backend.lastCode("newbie@example.com")!!
        login.findViewById<EditText>(R.id.etCode).setText(if (code == "000000") "111111" else "000000")
        Harness.click(login.findViewById(R.id.btnLogin))
        waitToast("验证码错误")
        login.findViewById<EditText>(R.id.etCode).setText(code)
        Harness.click(login.findViewById(R.id.btnLogin))
        waitFor { login.isFinishing }
        assertTrue(Api.isLoggedIn())
        assertEquals(backend.userByEmail("newbie@example.com")!!.id, Api.userId)
        assertEquals("已登录，请到「我的」补充手机号", Harness.toast())
        backend.shutdown()
    }
}
