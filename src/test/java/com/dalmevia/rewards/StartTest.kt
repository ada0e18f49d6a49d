package com.dalmevia.rewards

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalmevia.rewards.Harness.waitFor
import com.dalmevia.rewards.Harness.waitToast
import com.dalmevia.rewards.native_.NativeMainActivity
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.ui.HomeFragment
import com.dalmevia.rewards.native_.ui.LoginActivity
import com.dalmevia.rewards.native_.ui.MineFragment
import com.dalmevia.rewards.native_.ui.OrdersFragment
import com.dalmevia.rewards.native_.ui.RecommendFragment
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /** Paths the stand-in has been asked for so far (its MockWebServer's own request log). */
    private val seen = mutableListOf<String>()
    private fun paths(backend: StubBackend): List<String> {
        val s = Harness.server(backend)
        generateSequence { s.takeRequest(0, TimeUnit.MILLISECONDS) }.forEach { seen += it.path.orEmpty().substringBefore('?') }
        return seen
    }

    private fun visible(main: NativeMainActivity) = main.supportFragmentManager.fragments.filter { it.isVisible }

    /** The activities [main] started since last asked, leaving out the notification-permission request. */
    private fun started(main: NativeMainActivity): List<Intent> =
        generateSequence { shadowOf(main).nextStartedActivity }.filter { it.component != null }.toList()

    private fun share(text: String) = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    /** Logs in on the login page [main] opened, by password, and brings [main] back to the front. */
    private fun logInFrom(c: ActivityController<NativeMainActivity>, email: String, password: String, wrong: String? = null) {
        val started = started(c.get()).single()
        assertEquals(LoginActivity::class.java.name, started.component?.className)
        c.pause().stop()
        val login = Robolectric.buildActivity(LoginActivity::class.java, started).setup().get()
        Harness.click(login.findViewById(R.id.btnSwitchMode))
        login.findViewById<EditText>(R.id.etEmail).setText(email)
        if (wrong != null) {
            login.findViewById<EditText>(R.id.etPassword).setText(wrong)
            Harness.click(login.findViewById(R.id.btnLogin)); waitToast("邮箱或密码错误")
            assertFalse(Api.isLoggedIn())
        }
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        Harness.click(login.findViewById(R.id.btnLogin))
        waitFor { login.isFinishing }
        c.restart().resume(); Harness.idleFor(10)
    }

    @Test
    fun opensHomeLogsInSwitchesTabsAndTakesSharedText() {
        val backend = Harness.start()
        // Launched anonymous with a shared text: Home shows, the login page opens, the text waits.
        val c = Robolectric.buildActivity(NativeMainActivity::class.java, share("快来看 ¥Kp7mQ2xVa9¥ 复制打开")).setup()
        val main = c.get()
        assertTrue(visible(main).single() is HomeFragment)
        Harness.idleFor(300); waitFor { true }
        assertNull(Harness.dialog())
        logInFrom(c, "demo@example.com", "secret88")
        assertEquals(1L, Api.userId)
        assertTrue(visible(main).single() is HomeFragment)
        waitFor("session check") { paths(backend).count { it == "/api/user/me" } == 1 }
        // Back to the front again: the update check runs, the session check does not.
        val checks = paths(backend).count { it == "/app-release.json" }
        c.pause().resume(); Harness.idleFor(10)
        waitFor { paths(backend).count { it == "/app-release.json" } > checks }
        Thread.sleep(300)
        assertEquals(1, paths(backend).count { it == "/api/user/me" })
        assertEquals(emptyList<Intent>(), started(main))

        // After ~260 ms Home parses the shared text and shows the convert dialog.
        Harness.idleFor(300)
        waitFor("dialog") { Harness.dialog() != null }
        assertEquals("维达抽纸纸巾 超韧3层120抽*24包 家用实惠装", Harness.dialog()!!.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertTrue(paths(backend).contains("/api/link/parse"))
        Harness.dialog()!!.dismiss()

        // Tabs switch fragments and repaint the bar.
        val brand = ContextCompat.getColor(main, R.color.brand); val off = ContextCompat.getColor(main, R.color.text_4)
        val tabs = listOf(R.id.tabHome, R.id.tabRecommend, R.id.tabOrders, R.id.tabMine)
        val labels = listOf(R.id.labelHome, R.id.labelRecommend, R.id.labelOrders, R.id.labelMine)
        val kinds = listOf(RecommendFragment::class.java to 1, OrdersFragment::class.java to 2, HomeFragment::class.java to 0, MineFragment::class.java to 3)
        for ((kind, i) in kinds) {
            Harness.click(main.findViewById(tabs[i]))
            waitFor { visible(main).singleOrNull()?.let { kind.isInstance(it) } == true }
            assertEquals(labels.map { if (it == labels[i]) brand else off }, labels.map { main.findViewById<TextView>(it).currentTextColor })
        }
        assertTrue(Harness.screen(main).containsAll(listOf("首页", "推荐", "订单", "我的")))

        // Shared again while logged in (as on a device: onPause, onNewIntent, onResume): back to
        // Home, the second item's dialog.
        c.pause().newIntent(share("¥Nz4tB8rLw2¥")).resume(); Harness.idleFor(300)
        waitFor("second dialog") { Harness.dialog()?.findViewById<TextView>(R.id.tvTitle)?.text?.startsWith("三只松鼠") == true }
        assertTrue(visible(main).single() is HomeFragment)
        assertEquals(brand, main.findViewById<TextView>(R.id.labelHome).currentTextColor)
        assertEquals(setOf("660012345671", "660012345674"), synchronized(backend) { backend.links.filter { it.userId == 1L }.map { it.itemId }.toSet() })
        Harness.dialog()!!.dismiss()

        // A text that names no item: the fallback dialog, not a convert result.
        c.pause().newIntent(share("随便看看")).resume(); Harness.idleFor(300)
        waitFor("fallback") { Harness.dialog()?.findViewById<TextView>(R.id.tvDesc) != null }
        assertEquals("您复制的淘宝商品已下架\n或未加入推广计划，暂时无法完成转链！", Harness.dialog()!!.findViewById<TextView>(R.id.tvDesc).text.toString())
        backend.shutdown()
    }

    @Test
    fun rejectedSessionSendsUserToLogin() {
        val backend = Harness.start()
        Harness.login()
        val c = Robolectric.buildActivity(NativeMainActivity::class.java).setup()
        val main = c.get()
        waitFor { paths(backend).contains("/api/user/me") }
        assertEquals(emptyList<Intent>(), started(main))

        // The server forgets the token: the Orders tab's requests get 401, the session is cleared
        // and the login page opens once.
        synchronized(backend) { backend.tokens.remove(Api.token) }
        Harness.click(main.findViewById(R.id.tabOrders))
        waitFor("login page") { shadowOf(main).peekNextStartedActivity() != null }
        assertFalse(Api.isLoggedIn()); assertEquals(0L, Api.userId)
        logInFrom(c, "lisi@example.com", "pass1234", wrong = "secret88")
        assertEquals(2L, Api.userId)

        // A token the server never issued: the Mine tab's /api/user/me gets 401.
        Api.token = "not-a-token"
        Harness.click(main.findViewById(R.id.tabMine))
        waitFor("logged-out card") { main.findViewById<TextView>(R.id.tvNickname).text.toString() == "未登录" }
        assertFalse(Api.isLoggedIn())
        assertEquals(listOf(LoginActivity::class.java.name), started(main).map { it.component?.className })
        assertTrue(synchronized(backend) { backend.tokens.values.contains(2L) })
        backend.shutdown()
    }
}
