package com.dalmevia.rewards

import android.widget.EditText
import com.dalmevia.rewards.Harness.waitFor
import com.dalmevia.rewards.native_.NativeMainActivity
import com.dalmevia.rewards.native_.ui.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: the app's launcher activity under Robolectric, against the
 * stand-in backend. Logs in by e-mail code as a user would and prints what each tab shows.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun start() {
        val backend = Harness.start()
        println("stand-in backend: ${backend.baseUrl}")
        val host = Robolectric.buildActivity(NativeMainActivity::class.java).setup()
        val main = host.get()
        val intent = shadowOf(main).nextStartedActivity
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        println("login page: ${Harness.screen(login)}")
        login.findViewById<EditText>(R.id.etEmail).setText("demo@example.com")
        Harness.click(login.findViewById(R.id.btnSendCode))
        waitFor { backend.lastCode("demo@example.com") != null }
        login.findViewById<EditText>(R.id.etCode).setText(backend.lastCode("demo@example.com"))
        Harness.click(login.findViewById(R.id.btnLogin))
        waitFor { login.isFinishing }
        println("toast: ${Harness.toast()}")
        host.pause().resume()
        for ((tab, name) in listOf(R.id.tabHome to "首页", R.id.tabRecommend to "推荐", R.id.tabOrders to "订单", R.id.tabMine to "我的")) {
            Harness.click(main.findViewById(tab))
            // Lets the tab's requests come back before its screen is printed.
            repeat(100) { Harness.idleFor(20); Thread.sleep(30) }
            println("$name: ${Harness.screen(main).filter { it.isNotBlank() }}")
        }
        backend.shutdown()
    }
}
