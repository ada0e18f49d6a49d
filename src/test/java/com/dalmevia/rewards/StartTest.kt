package com.dalmevia.rewards

import com.dalmevia.rewards.Harness.waitFor
import com.dalmevia.rewards.native_.NativeMainActivity
import com.dalmevia.rewards.native_.ui.HomeFragment
import com.dalmevia.rewards.native_.ui.LoginActivity
import com.dalmevia.rewards.native_.ui.MineFragment
import com.dalmevia.rewards.native_.ui.OrdersFragment
import com.dalmevia.rewards.native_.ui.RecommendFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun opensHomeSwitchesTabsAndAsksAnonymousUserToLogIn() {
        val backend = Harness.start()
        val main = Robolectric.buildActivity(NativeMainActivity::class.java).setup().get()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component?.className)

        val b = main.findViewById<android.view.View>(R.id.tabHome).parent as android.view.View
        val kinds = listOf(R.id.tabRecommend to RecommendFragment::class.java, R.id.tabOrders to OrdersFragment::class.java,
            R.id.tabMine to MineFragment::class.java, R.id.tabHome to HomeFragment::class.java)
        for ((tab, kind) in kinds) {
            Harness.click(main.findViewById(tab))
            waitFor { main.supportFragmentManager.fragments.any { kind.isInstance(it) && it.isVisible } }
            assertEquals(1, main.supportFragmentManager.fragments.count { it.isVisible })
        }
        assertTrue(Harness.screen(main).containsAll(listOf("首页", "推荐", "订单", "我的")))
        backend.shutdown()
    }
}
