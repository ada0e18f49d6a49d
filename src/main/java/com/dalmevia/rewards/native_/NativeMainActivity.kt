/*
 * Hosts the app's four bottom-bar tabs in one activity, sends users without a session to the login
 * screen, and hands shared text to the home tab. onCreate builds the tab list, wires tab clicks to
 * select and the unauthorized callback to launchLogin, and restores the saved tab and pending
 * share; onNewIntent can replace that share. onResume checks the login state, fires the profile
 * request once per activity instance and, when logged in, switches to the home tab and passes the
 * share on after a short delay. The flags lastLoginState and loginLaunchPending keep the login
 * screen from being opened repeatedly across resumes.
 */
package com.dalmevia.rewards.native_

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dalmevia.rewards.R
import com.dalmevia.rewards.databinding.ActivityNativeMainBinding
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.core.NotificationPollWorker
import com.dalmevia.rewards.native_.core.Updater
import com.dalmevia.rewards.native_.ui.HomeFragment
import com.dalmevia.rewards.native_.ui.LoginActivity
import com.dalmevia.rewards.native_.ui.MineFragment
import com.dalmevia.rewards.native_.ui.OrdersFragment
import com.dalmevia.rewards.native_.ui.RecommendFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Plain tab host that swaps Fragments on a shared container and paints the bottom bar directly.
 */
class NativeMainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityNativeMainBinding
    /**
     * Index of the selected tab; paintTabs reads it to colour the bar, and it is saved across
     * recreation.
     */
    private var current = 0
    /**
     * Set on the first logged-in resume so the profile request runs at most once per activity
     * instance.
     */
    private var sessionChecked = false
    /**
     * Login state seen at the previous resume; null at first, so a first anonymous resume opens
     * login, while an anonymous resume after a false reading does not.
     */
    private var lastLoginState: Boolean? = null
    /**
     * True from starting LoginActivity until the next onResume, so the unauthorized hook and
     * onResume cannot launch it twice.
     */
    private var loginLaunchPending = false

    /** A tab = an icon+label container view, a builder for its fragment, and its icon/label views. */
    private data class Tab(
        val box: LinearLayout,
        val icon: ImageView,
        val label: TextView,
        val create: () -> Fragment,
    )
    private lateinit var tabs: List<Tab>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Api is initialised first because the unauthorized hook and onResume below call into it.
         */
        Api.init(this)
        NotificationPollWorker.enqueue(this)
        requestNotifyPermission()

        binding = ActivityNativeMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Order here == tab index == fragment tag "tab_$i".
        tabs = listOf(
            Tab(binding.tabHome, binding.iconHome, binding.labelHome) { HomeFragment() },
            Tab(binding.tabRecommend, binding.iconRecommend, binding.labelRecommend) { RecommendFragment() },
            Tab(binding.tabOrders, binding.iconOrders, binding.labelOrders) { OrdersFragment() },
            Tab(binding.tabMine, binding.iconMine, binding.labelMine) { MineFragment() },
        )
        tabs.forEachIndexed { i, t -> t.box.setOnClickListener { select(i) } }

        // Session rejected by the backend → send the user to the in-app login page.
        Api.onUnauthorized = {
            if (!isFinishing && !isDestroyed) launchLogin(force = true)
        }

        /**
         * A fresh start opens tab 0; a recreated activity reopens the saved index.
         */
        select(savedInstanceState?.getInt(STATE_TAB) ?: 0)
        // A recreated Activity keeps the same intent, so it takes only the share not yet consumed.
        pendingShare = if (savedInstanceState != null) savedInstanceState.getString(STATE_SHARE) else extractSharedText(intent)
    }

    /**
     * ACTION_SEND 带过来的分享文字，登录后只消费一次。
     */
    private var pendingShare: String? = null
    private fun extractSharedText(i: Intent?): String? {
        // Only ACTION_SEND carries a share; text that is missing or blank after trimming yields
        // null.
        if (i?.action != Intent.ACTION_SEND) return null
        return i.getStringExtra(Intent.EXTRA_TEXT)?.trim()?.takeIf { it.isNotBlank() }
    }

    /** 复用本 Activity 时收到的新分享。 */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // A new intent without usable text leaves any earlier unconsumed share in place.
        extractSharedText(intent)?.let { pendingShare = it }
    }

    /** Switch to tab [index] (0..3).  Fragments are created once and just shown/hidden after. */
    fun selectTab(index: Int) = select(index)

    private fun select(index: Int) {
        // Indices outside 0..3 are ignored without changing the current tab.
        if (index !in tabs.indices) return
        current = index
        val fm = supportFragmentManager
        val tx = fm.beginTransaction()
        tabs.forEachIndexed { i, t ->
            val tag = "tab_$i"
            // Lookup by tag lets fragments restored by the fragment manager after recreation be
            // shown again instead of being added a second time.
            val f = fm.findFragmentByTag(tag)
            if (i == index) {
                // The factory runs only the first time a tab is shown; all other tabs in the
                // manager are hidden in the same transaction.
                if (f == null) tx.add(R.id.container, t.create(), tag) else tx.show(f)
            } else {
                f?.let { tx.hide(it) }
            }
        }
        tx.commit()
        paintTabs()
    }

    private fun paintTabs() {
        val on = ContextCompat.getColor(this, R.color.brand)
        val off = ContextCompat.getColor(this, R.color.text_4)
        tabs.forEachIndexed { i, t ->
            val c = if (i == current) on else off
            // The selected tab gets the brand colour on icon and label, every other tab gets
            // text_4.
            t.icon.setColorFilter(c)
            t.label.setTextColor(c)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_TAB, current)
        outState.putString(STATE_SHARE, pendingShare)
    }

    override fun onResume() {
        super.onResume()
        Updater.check(this, false)
        val loggedIn = Api.isLoggedIn()
        // Each time the app returns to front: anonymous with no session → our login page.
        if (!loggedIn && lastLoginState != false) launchLogin()
        lastLoginState = loggedIn
        // Reaching onResume means any login launch has returned, so the guard is released.
        loginLaunchPending = false
        if (loggedIn && !sessionChecked) {
            sessionChecked = true
            lifecycleScope.launch {
                // Runs on the IO dispatcher, and runCatching discards both the result and any
                // exception.
                withContext(Dispatchers.IO) { runCatching { Api.get("/api/user/me") } }
            }
        }
        // 分享流：登录后切首页并交给首页解析，延迟 260ms。
        if (loggedIn) pendingShare?.let { t ->
            pendingShare = null
            // pendingShare was cleared just above, so the text is delivered once; the 260 ms delay
            // gives the tab switch's transaction time to run before the lookup of tab_0.
            selectTab(0)
            binding.root.postDelayed({
                (supportFragmentManager.findFragmentByTag("tab_0") as? HomeFragment)
                    ?.handleSharedText(t)
            }, 260)
        }
    }

    /** Open our own in-window login page. */
    private fun launchLogin(force: Boolean = false) {
        if (loginLaunchPending) return
        // force skips the local logged-in check, which the unauthorized hook needs because local
        // state can still report a session the backend rejected.
        if (!force && Api.isLoggedIn()) return
        loginLaunchPending = true
        // Recording false means the next anonymous resume does not relaunch login.
        lastLoginState = false
        LoginActivity.start(this)
    }

    override fun onDestroy() {
        // Clears the callback so Api no longer calls into this destroyed activity.
        Api.onUnauthorized = null
        super.onDestroy()
    }

    /** Android 13+ 通知权限：请求一次，结果不做处理。 */
    private val notifyPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    private fun requestNotifyPermission() {
        // Requests only on API 33 and later, and only when the permission is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            notifyPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * 窗口获得焦点时让首页检查一次剪贴板。
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The safe cast yields null while the home fragment is not created, and then nothing is
        // checked.
        if (hasFocus) {
            (supportFragmentManager.findFragmentByTag("tab_0") as? HomeFragment)?.checkClipboard()
        }
    }

    companion object {
        /**
         * Bundle keys for the selected tab index and the unconsumed share text.
         */
        private const val STATE_TAB = "native_tab"
        private const val STATE_SHARE = "native_share"
    }
}
