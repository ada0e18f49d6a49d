/*
 * Drives LoginActivity and RecoverActivity under Robolectric against a fresh StubBackend, clicking
 * real views and waiting on the toasts that follow. The flows covered are e-mail code login, which
 * also registers an unknown address, password login, and the two-step recovery that either rebinds
 * the phone or resets the password. After each flow it checks Api's session (token and userId)
 * against the backend's own records, which it reads under the backend's lock. Codes come from
 * backend.lastCode, and a wrong code is whichever of "000000" and "111111" differs from the real
 * one.
 */
package com.dalmevia.rewards

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dalmevia.rewards.Harness.waitFor
import com.dalmevia.rewards.Harness.waitToast
import com.dalmevia.rewards.native_.NativeMainActivity
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.ui.LoginActivity
import com.dalmevia.rewards.native_.ui.RecoverActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /** Runs [action] and waits for a toast with [text] shown after it. */
    private fun expect(text: String, action: () -> Unit) { ShadowToast.reset(); action(); waitToast(text) }

    /**
     * Flattens the view tree depth first, parent before children, and keeps hidden views, unlike
     * Harness.texts.
     */
    private fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
    /**
     * single throws unless exactly one EditText has this hint, so a changed hint fails fast.
     * Because hidden fields are found too, callers can check isShown on them.
     */
    private fun field(a: Activity, hint: String) = all(a.window.decorView).filterIsInstance<EditText>().single { it.hint?.toString() == hint }
    /**
     * Harness.clickText matches only shown TextViews with exactly this text and idles the main
     * looper after the click.
     */
    private fun tap(a: Activity, text: String) = Harness.clickText(a.window.decorView, text)

    /**
     * The user id the backend maps to Api's current token, or null when the backend does not know
     * the token.
     */
    private fun userOf(backend: StubBackend) = synchronized(backend) { backend.tokens[Api.token] }

    /** Logs in on a fresh login page with e-mail and password. */
    private fun passwordLogin(email: String, password: String): LoginActivity {
        // Returns without waiting, so callers wait on isFinishing or on a toast.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The page opens in code mode, so this click switches it to password mode.
        Harness.click(login.findViewById(R.id.btnSwitchMode))
        login.findViewById<EditText>(R.id.etEmail).setText(email)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        Harness.click(login.findViewById(R.id.btnLogin))
        return login
    }

    @Test
    fun logInByEmailCodeRegistersNewUser() {
        val backend = Harness.start()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val email = login.findViewById<EditText>(R.id.etEmail)
        val send = login.findViewById<android.widget.TextView>(R.id.btnSendCode)
        Harness.click(send)
        // The empty address is rejected before any request, because the toast is read right after
        // the click with no wait.
        assertEquals("请先填写邮箱", Harness.toast())
        email.setText("newbie.example.com"); Harness.click(send)
        assertEquals("邮箱格式不对", Harness.toast())
        email.setText("newbie@example.com"); Harness.click(send)
        waitToast("验证码已发送")
        // Once the code is sent, the button starts a countdown at 60s.
        assertEquals("60s", send.text.toString())
        val code = backend.lastCode("newbie@example.com")!!
        // The wrong code is chosen so that it can never equal the real one.
        login.findViewById<EditText>(R.id.etCode).setText(if (code == "000000") "111111" else "000000")
        Harness.click(login.findViewById(R.id.btnLogin))
        waitToast("验证码错误")
        login.findViewById<EditText>(R.id.etCode).setText(code)
        Harness.click(login.findViewById(R.id.btnLogin))
        waitFor { login.isFinishing }
        assertTrue(Api.isLoggedIn())
        // The backend created a user for the new address, and Api now holds that user's id.
        assertEquals(backend.userByEmail("newbie@example.com")!!.id, Api.userId)
        // The new user has no phone yet, so the success toast points to Mine.
        assertEquals("已登录，请到「我的」补充手机号", Harness.toast())

        // An existing user with a phone: a plain success.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        again.findViewById<EditText>(R.id.etEmail).setText("demo@example.com")
        // expect clears earlier toasts first, so the identical toast from the first login cannot
        // satisfy this wait.
        expect("验证码已发送") { Harness.click(again.findViewById(R.id.btnSendCode)) }
        again.findViewById<EditText>(R.id.etCode).setText(backend.lastCode("demo@example.com"))
        expect("登录成功") { Harness.click(again.findViewById(R.id.btnLogin)) }
        assertTrue(again.isFinishing)
        // The demo user is id 1, and the new token maps to that user on the backend.
        assertEquals(1L, userOf(backend)); assertEquals(1L, Api.userId)
        backend.shutdown()
    }

    @Test
    fun logInByPassword() {
        val backend = Harness.start()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val mode = login.findViewById<TextView>(R.id.btnSwitchMode)
        Harness.click(mode)
        assertEquals("用验证码登录", mode.text.toString())
        assertTrue(login.findViewById<View>(R.id.etPassword).isShown)
        // Password mode hides the code field and the send button entirely (GONE).
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.etCode, R.id.btnSendCode).map { login.findViewById<View>(it).visibility })
        login.findViewById<EditText>(R.id.etEmail).setText("demo@example.com")
        expect("请填写密码") { Harness.click(login.findViewById(R.id.btnLogin)) }
        login.findViewById<EditText>(R.id.etPassword).setText("secret99")
        expect("邮箱或密码错误") { Harness.click(login.findViewById(R.id.btnLogin)) }
        // A failed password login leaves no session and keeps the page open.
        assertTrue(!Api.isLoggedIn() && !login.isFinishing)
        login.findViewById<EditText>(R.id.etPassword).setText("secret88")
        expect("登录成功") { Harness.click(login.findViewById(R.id.btnLogin)) }
        assertTrue(login.isFinishing)
        assertEquals(1L, userOf(backend)); assertEquals(1L, Api.userId)

        // Logging in as a second user replaces the session; lisi is id 2.
        val second = passwordLogin("lisi@example.com", "pass1234")
        waitFor { second.isFinishing }
        assertEquals(2L, userOf(backend)); assertEquals(2L, Api.userId)
        backend.shutdown()
    }

    @Test
    fun recoverAccountChangesPhoneAndResetsPassword() {
        val backend = Harness.start()
        // From Mine's 账号与安全 row: the demo user moves to a new phone.
        Harness.login()
        val main = Robolectric.buildActivity(NativeMainActivity::class.java).setup().get()
        Harness.click(main.findViewById(R.id.tabMine))
        Harness.click(main.findViewById(R.id.itemSecurity))
        // Robolectric records the started intent instead of launching it, and the intent is then
        // built by hand.
        val fromMine = shadowOf(main).nextStartedActivity
        assertEquals(RecoverActivity::class.java.name, fromMine.component?.className)
        val before = Api.token
        val r1 = Robolectric.buildActivity(RecoverActivity::class.java, fromMine).setup().get()
        // The masked text keeps the first 3 and last 4 digits of the stored 13812345678.
        verify(backend, r1, "demo@example.com", "当前绑定手机：138****5678", mistakes = true)
        field(r1, "新手机号").setText("12345")
        expect("请输入正确的新手机号") { tap(r1, "确认换绑手机号") }
        field(r1, "新手机号").setText("13700002222"); field(r1, "原登录密码").setText("secret99")
        // The wrong original password is refused, and the next line shows the backend phone
        // unchanged.
        expect("原密码错误") { tap(r1, "确认换绑手机号") }
        assertEquals("13812345678", backend.userByEmail("demo@example.com")!!.phone)
        field(r1, "原登录密码").setText("secret88")
        expect("手机号已换绑") { tap(r1, "确认换绑手机号") }
        assertTrue(r1.isFinishing)
        assertEquals("13700002222", backend.userByEmail("demo@example.com")!!.phone)
        // Rebinding issues a new token, which still maps to user 1.
        assertTrue(Api.token != before)
        assertEquals(1L, userOf(backend)); assertEquals(1L, Api.userId)

        // From the login page's 找回账号 link: lisi resets the password, then logs in with it.
        Api.clearSession()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        Harness.click(login.findViewById(R.id.tvRecover))
        val fromLogin = shadowOf(login).nextStartedActivity
        assertEquals(RecoverActivity::class.java.name, fromLogin.component?.className)
        val r2 = Robolectric.buildActivity(RecoverActivity::class.java, fromLogin).setup().get()
        verify(backend, r2, "lisi@example.com", "当前绑定手机：139****1111", mistakes = false)
        // Switches step 2 to reset mode, which shows the old-phone field and hides the new-phone
        // one.
        tap(r2, "重置密码")
        assertTrue(field(r2, "原手机号").isShown && !field(r2, "新手机号").isShown)
        field(r2, "原手机号").setText("13812345678"); field(r2, "新密码（6-20 位）").setText("fresh66")
        // 13812345678 is the demo user's phone, not lisi's.
        expect("手机号与账号不匹配") { tap(r2, "确认重置密码") }
        field(r2, "原手机号").setText("13900001111"); field(r2, "新密码（6-20 位）").setText("12345")
        // "12345" has 5 characters, below the 6-character minimum.
        expect("新密码需为 6-20 位") { tap(r2, "确认重置密码") }
        field(r2, "新密码（6-20 位）").setText("fresh66")
        expect("密码已重置") { tap(r2, "确认重置密码") }
        assertTrue(r2.isFinishing)
        assertEquals("fresh66", backend.userByEmail("lisi@example.com")!!.password)
        // After the reset, Api's token maps to lisi (id 2) on the backend.
        assertEquals(2L, userOf(backend))

        Api.clearSession()
        // The old password no longer works; expect supplies the wait that passwordLogin leaves
        // out.
        expect("邮箱或密码错误") { passwordLogin("lisi@example.com", "pass1234") }
        val last = passwordLogin("lisi@example.com", "fresh66")
        waitFor { last.isFinishing }
        assertEquals(2L, userOf(backend)); assertEquals(2L, Api.userId)
        backend.shutdown()
    }

    /** Step 1 of RecoverActivity: e-mail, a RECOVER code, verify; then step 2 shows the phone. */
    private fun verify(backend: StubBackend, a: RecoverActivity, email: String, masked: String, mistakes: Boolean) {
        field(a, "注册邮箱").setText(email)
        expect("验证码已发送") { tap(a, "获取验证码") }
        val code = backend.lastCode(email)!!
        // The backend keeps recovery codes under "RECOVER|" plus the address, and that entry
        // matches lastCode.
        assertTrue(synchronized(backend) { backend.codes["RECOVER|$email"] } == code)
        if (mistakes) {
            // Five digits are rejected locally before any request.
            field(a, "6 位验证码").setText("12345")
            expect("请输入 6 位验证码") { tap(a, "验证身份") }
            field(a, "6 位验证码").setText(if (code == "000000") "111111" else "000000")
            expect("验证码错误或已过期") { tap(a, "验证身份") }
            // The masked phone must not appear before the code is verified.
            assertTrue(Harness.find(a.window.decorView, masked) == null)
        }
        field(a, "6 位验证码").setText(code)
        expect("验证通过") { tap(a, "验证身份") }
        // Harness.screen lists only shown TextViews, so this proves the masked phone is visible.
        assertTrue(Harness.screen(a).contains(masked))
    }
}
