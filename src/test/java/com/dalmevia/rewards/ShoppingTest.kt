/*
 * Drives the shopping screens under Robolectric against a local backend that records item data,
 * converted links and favourites, so the tests can check both the screens and the records they
 * leave behind. The helpers read and overwrite the clipboard, consume the activity intents the app
 * starts, and wait for each new dialog. Each test starts the backend first and shuts it down last.
 * Flows that convert links log in first, and the tests compare the resulting records with user id
 * 1. Robolectric is told to throw for intents no activity handles, which is how the tests reach
 * the "app not installed" branches.
 */
package com.dalmevia.rewards

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalmevia.rewards.Harness.click
import com.dalmevia.rewards.Harness.waitFor
import com.dalmevia.rewards.native_.NativeMainActivity
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.ui.ConvertHelper
import com.dalmevia.rewards.native_.ui.FavoritesActivity
import com.dalmevia.rewards.native_.ui.ItemDetailActivity
import com.dalmevia.rewards.native_.ui.JdZoneActivity
import com.dalmevia.rewards.native_.ui.LoginActivity
import com.dalmevia.rewards.native_.ui.SearchActivity
import java.net.ServerSocket
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.Item

@RunWith(RobolectricTestRunner::class)
class ShoppingTest {
    /**
     * Clipboard service of the test application; setClip replaces the whole primary clip with one
     * plain-text item.
     */
    private val app get() = Harness.app
    private val cm get() = app.getSystemService(ClipboardManager::class.java)
    private fun setClip(t: String) = cm.setPrimaryClip(ClipData.newPlainText("t", t))
    /**
     * Null when the clipboard is empty; otherwise the text of its first item.
     */
    private fun clip() = cm.primaryClip?.getItemAt(0)?.text?.toString()

    /** Drops started intents seen so far; returns the last one. */
    private fun drain(): Intent? { var last: Intent? = null; while (true) last = shadowOf(app).nextStartedActivity ?: return last }

    /**
     * Consumes the first queued activity intent, waiting until one exists, so each call sees the
     * next activity started.
     */
    private fun waitStarted(): Intent { var i: Intent? = null; waitFor("started activity") { i = shadowOf(app).nextStartedActivity; i != null }; return i!! }

    /**
     * Compares by identity, so a dialog that is still showing, passed as prev, is not mistaken for
     * the next one; this lets the tests chain dialogs.
     */
    private fun newDialog(prev: Dialog? = null): Dialog { var d: Dialog? = null; waitFor("dialog") { d = Harness.dialog()?.takeIf { it !== prev }; d != null }; return d!! }

    /** Lets background requests run for half a second of real time. */
    private fun settle() { val end = System.currentTimeMillis() + 500; while (System.currentTimeMillis() < end) { Harness.idleFor(10); Thread.sleep(15) } }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Dialog.tap(id: Int) = click(findViewById(id))

    /**
     * The cast assumes the showing dialog is an AlertDialog; the 1 ms idle lets the click's posted
     * work run before the asserts.
     */
    private fun alertButton(which: Int) { (Harness.dialog() as AlertDialog).getButton(which).performClick(); Harness.idleFor(1) }

    /**
     * Assumes the title is the first text found in the dialog's view tree.
     */
    private fun alertTitle() = Harness.texts(Harness.dialog()!!.window!!.decorView).first()

    private fun alertMessage() = Harness.dialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** A shop app that handles [scheme] is installed. */
    private fun install(pkg: String, scheme: String) {
        // Registers an activity whose VIEW filter accepts the scheme, so intents with that scheme
        // resolve to it instead of throwing.
        val pm = shadowOf(app.packageManager); val cn = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(cn)
        pm.addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
    }

    private fun titles(rv: RecyclerView): List<String> {
        // Idling first lets the list lay out. Only attached child views are read, so the result
        // lists the rows on screen, not every adapter item.
        Harness.idleFor(50)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }
    }

    /**
     * Counts every adapter item, including rows that are off screen.
     */
    private fun count(rv: RecyclerView) = rv.adapter!!.itemCount

    private fun startMain(intent: Intent? = null): NativeMainActivity {
        // The intent may be null for a plain launch; drain then throws away whatever the activity
        // started during setup, so later waitStarted calls see only intents the test causes.
        val main = Robolectric.buildActivity(NativeMainActivity::class.java, intent).setup().get()
        drain(); return main
    }

    // ---------- job 6 ----------

    @Test
    fun recognisesSharedCopiedAndPastedShopLinks() {
        // Logging in before the app starts means the conversions below are recorded for user 1.
        val backend = Harness.start(); Harness.login()
        install("com.jingdong.app.mall", "openapp.jdmobile")

        // Shared text: a JD link → parse result with the user's link; 赚 opens the JD app.
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "京东好物 https://item.jd.com/100012345602.html")
        val main = startMain(share)
        // From here on, starting an intent that no activity handles throws, so the app has to take
        // its copy-to-clipboard branch.
        shadowOf(app).checkActivities(true)
        // Advances the main looper by 300 ms so that the delayed parse of the shared text gets to
        // run.
        Harness.idleFor(300)
        val jd = newDialog()
        assertEquals("检测到可转换的商品", jd.text(R.id.tvHeader))
        assertEquals(backend.item("JD", "100012345602")!!.title, jd.text(R.id.tvTitle))
        assertEquals("到手价 ¥179.00", jd.text(R.id.tvPrice))
        assertEquals("预估佣金 ¥7.16", jd.text(R.id.tvCommission))
        // The button repeats the commission, rounded to two decimals, as in the line above.
        assertEquals("赚¥7.16", jd.text(R.id.btnEarn))
        assertEquals(View.GONE, jd.findViewById<View>(R.id.boxCompareTip).visibility)
        jd.tap(R.id.btnEarn)
        val jdOpen = waitStarted()
        assertEquals("openapp.jdmobile", jdOpen.data!!.scheme)
        // The landing page is the item link with the user id appended as u=1, wrapped in the JSON
        // params of the app scheme.
        assertEquals("https://item.jd.com/100012345602.html?u=1", JSONObject(jdOpen.data!!.getQueryParameter("params")!!).getString("url"))
        assertFalse(jd.isShowing)

        // Copied ¥code¥, seen when the window gets focus; the same clip again is not parsed again.
        setClip("【淘宝】¥Kp7mQ2xVa9¥ 维达抽纸")
        // Gaining window focus is what makes the activity read the clipboard.
        main.onWindowFocusChanged(true)
        val tb = newDialog(jd)
        assertEquals("到手价 ¥49.90", tb.text(R.id.tvPrice))
        assertEquals("预估佣金 ¥3.99", tb.text(R.id.tvCommission))
        assertEquals("赚¥3.99", tb.text(R.id.btnEarn))
        assertEquals(View.GONE, tb.findViewById<View>(R.id.boxCompareTip).visibility)
        val tpwd = "¥" + backend.links.single { it.userId == 1L && it.itemId == "660012345671" }.tpwd + "¥"
        val toasts = ShadowToast.shownToastCount()
        // Focus returns while the clip is unchanged: settle gives any request 500 ms of real time,
        // and neither a toast nor a new dialog appears, so the clip is not parsed a second time.
        main.onWindowFocusChanged(true); settle()
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertSame(tb, Harness.dialog())
        tb.tap(R.id.btnView)
        // The copied code is the backend's tpwd for user 1 and this item, wrapped in ¥ marks.
        assertEquals(tpwd, clip())
        assertEquals("已复制推广口令，粘贴到淘宝打开即可返利", Harness.toast())
        // The clipboard is overwritten first, so the next assert proves that Earn copies again.
        // With no app for this platform, Earn copies the code and shows a toast, and drain finds
        // no started activity.
        setClip("x"); tb.tap(R.id.btnEarn)
        assertEquals(tpwd, clip())
        assertTrue(ShadowToast.showedToast("未检测到淘宝，已复制口令，请安装 App 后粘贴打开"))
        assertNull(drain())

        // 粘贴 a PDD link → converted; compare tip shown; no PDD app → the short link is copied.
        val paste = main.findViewById<View>(R.id.btnPaste)
        setClip("https://mobile.yangkeduo.com/goods.html?goods_id=385712346601")
        click(paste)
        val pdd = newDialog(tb)
        // The short link is the backend base URL, then /s/, then the code stored for this
        // conversion.
        val short = backend.baseUrl + "/s/" + backend.links.single { it.userId == 1L && it.itemId == "385712346601" }.code
        assertEquals("到手价 ¥45.90", pdd.text(R.id.tvPrice))
        assertEquals("预估佣金 ¥2.75", pdd.text(R.id.tvCommission))
        // Unlike the earlier results, this PDD result shows the comparison tip.
        assertEquals(View.VISIBLE, pdd.findViewById<View>(R.id.boxCompareTip).visibility)
        pdd.tap(R.id.btnCopyLink)
        assertEquals(short, clip()); assertEquals("已复制推广链接", Harness.toast())
        setClip("x"); pdd.tap(R.id.btnEarn)
        assertEquals(short, clip())
        assertTrue(ShadowToast.showedToast("未检测到拼多多，已复制链接，请安装 App 后粘贴打开"))

        // A product link the shop doesn't know → fallback dialog; each button does its part.
        val unknown = "「蓝牙耳机」https://item.taobao.com/item.htm?id=999"
        var prev: Dialog = pdd
        // Each call pastes the unknown link again and waits for a dialog that differs from the
        // last one, then remembers it; a button tap closes the dialog, so each button needs a
        // fresh one.
        fun fallback(): Dialog { setClip(unknown); click(paste); return newDialog(prev).also { prev = it } }
        var fail = fallback()
        assertEquals("您复制的淘宝商品已下架\n或未加入推广计划，暂时无法完成转链！", fail.text(R.id.tvDesc))
        fail.tap(R.id.btnOpen)
        // Only the link itself is copied, without the bracketed title in front of it.
        assertEquals("https://item.taobao.com/item.htm?id=999", clip())
        assertEquals("已复制原链接，请手动打开淘宝粘贴打开", Harness.toast())
        fail = fallback(); fail.tap(R.id.btnSearch)
        val search = waitStarted()
        assertEquals(SearchActivity::class.java.name, search.component?.className)
        // The search keyword is the title taken from between the corner brackets of the pasted
        // text.
        assertEquals("蓝牙耳机", search.getStringExtra("keyword"))
        fail = fallback(); setClip("x"); fail.tap(R.id.btnCopyLink)
        assertEquals("https://item.taobao.com/item.htm?id=999", clip()); assertEquals("已复制", Harness.toast())
        // The copy button closes the dialog.
        assertFalse(fail.isShowing)

        // 粘贴 with nothing on the clipboard → toast and the search page.
        cm.clearPrimaryClip(); click(paste)
        assertEquals("剪贴板为空，可直接搜索", Harness.toast())
        assertEquals(SearchActivity::class.java.name, waitStarted().component?.className)
        // Only the three items that converted left link records; the unknown link added none.
        assertEquals(setOf("100012345602", "660012345671", "385712346601"), backend.links.filter { it.userId == 1L }.map { it.itemId }.toSet())
        backend.shutdown()
    }

    // ---------- job 7 ----------

    @Test
    fun searchesByKeywordPlatformAndPages() {
        val backend = Harness.start()
        val main = startMain()
        // The search box starts SearchActivity, and the test builds that activity from the
        // captured intent.
        click(main.findViewById(R.id.boxSearch))
        val s = Robolectric.buildActivity(SearchActivity::class.java, waitStarted()).setup().get()
        val state = s.findViewById<TextView>(R.id.tvState)
        val rv = s.findViewById<RecyclerView>(R.id.recycler)
        fun search(kw: String) { s.findViewById<EditText>(R.id.etKeyword).setText(kw); click(s.findViewById(R.id.btnSearch)) }
        // Searching with an empty keyword makes no query and shows the prompt state.
        click(s.findViewById(R.id.btnSearch))
        assertEquals("输入关键词开始搜索", state.text.toString()); assertTrue(state.isShown)

        val buds = backend.item("TAOBAO", "660012345673")!!.title; val free = backend.item("JD", "100012345602")!!.title
        // The JD item's cover now points at a picture that keeps loading until pic.release() is
        // called.
        val pic = Harness.slowPicture(); backend.item("JD", "100012345602")!!.image = pic.url("/cover.png")
        search("耳机")
        waitFor { count(rv) == 2 }
        // Two items match the keyword, listed in the order the backend returns them, and the state
        // text is hidden.
        assertEquals(listOf(buds, free), titles(rv)); assertFalse(state.isShown)
        // The platform tabs narrow the loaded results; waitFor allows time for the rows to rebind.
        click(s.findViewById(R.id.tabJd)); waitFor { count(rv) == 1 && titles(rv) == listOf(free) }
        click(s.findViewById(R.id.tabTaobao)); waitFor { count(rv) == 1 && titles(rv) == listOf(buds) }
        // The row that was loading the JD cover now shows an item without one, and stays blank.
        pic.release()
        // Row 0 now holds the TAOBAO item, which has no image, so the JD cover that finishes late
        // must not appear on the reused row.
        assertNull(rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.imgCover).drawable)
        click(s.findViewById(R.id.tabAll)); waitFor { count(rv) == 2 }

        search("不存在的商品")
        // An empty result puts the keyword into the state message and leaves the adapter empty.
        waitFor { state.text.toString() == "没有找到「不存在的商品」相关商品" }
        assertTrue(state.isShown); assertEquals(0, count(rv))

        // More matches than one page of 20: scrolling to the end loads page 2, then stops.
        repeat(25) { backend.items.add(Item("JD", "9000$it", "测试好物 $it", 10.0, 0.0, 100, 0.1)) }
        search("测试好物")
        waitFor { count(rv) == 20 }
        // Scrolling far past the end asks for the next page: 20 rows plus the remaining 5 give 25.
        Harness.idleFor(50); rv.scrollBy(0, 100_000)
        waitFor { count(rv) == 25 }
        // A third scroll after the last page adds nothing, so loading stops once results run out.
        Harness.idleFor(50); rv.scrollBy(0, 100_000); Harness.idleFor(50)
        assertEquals(25, count(rv))

        rv.scrollToPosition(0); Harness.idleFor(50)
        // The row at position 1 is the second added item, so the detail intent carries itemId
        // "9000" + 1 = "90001".
        click(rv.getChildAt(1))
        val detail = waitStarted()
        assertEquals(ItemDetailActivity::class.java.name, detail.component?.className)
        assertEquals("JD", detail.getStringExtra("platform")); assertEquals("90001", detail.getStringExtra("itemId"))
        backend.shutdown()
    }

    // ---------- job 8 ----------

    @Test
    fun recommendFeedFiltersPagesSearchesAndRetries() {
        val backend = Harness.start()
        // The socket is closed as soon as its free port is read, so nothing listens there and the
        // feed request fails to connect.
        val closed = ServerSocket(0).use { it.localPort }
        Api.setApiBase("https://localhost:$closed")
        val main = startMain()
        click(main.findViewById(R.id.tabRecommend))
        // Fetches the fragment's current view on every call, because the view is destroyed and
        // rebuilt later in this test.
        val v = { main.supportFragmentManager.findFragmentByTag("tab_1")!!.requireView() }
        waitFor("retry panel") { v().findViewById<View>(R.id.btnRetry).isShown }
        assertTrue(v().findViewById<View>(R.id.stateBox).isShown)
        // The state panel shows the simple class name of the failure.
        assertEquals("ConnectException", v().findViewById<TextView>(R.id.tvState).text.toString())

        Api.setApiBase(backend.baseUrl)
        click(v().findViewById(R.id.btnRetry))
        val rv = v().findViewById<RecyclerView>(R.id.recycler)
        // The first feed page holds 6 items, and a successful load hides the state panel.
        waitFor { count(rv) == 6 }
        assertFalse(v().findViewById<View>(R.id.stateBox).isShown)
        val t = { p: String, id: String -> backend.item(p, id)!!.title }
        assertEquals(listOf(t("PDD", "385712346601"), t("PDD", "385712346604")), titles(rv).take(2))
        click(v().findViewById(R.id.tabTaobao))
        // The tabs are checked with no wait, so filtering works on the rows already loaded: 2
        // TAOBAO, 3 PDD, 6 for all.
        assertEquals(listOf(t("TAOBAO", "660012345671"), t("TAOBAO", "660012345672")), titles(rv))
        click(v().findViewById(R.id.tabPdd)); assertEquals(3, count(rv))
        click(v().findViewById(R.id.tabAll)); assertEquals(6, count(rv))

        // Each scroll to the end loads another 6 rows: 6, 12, 18. The fourth scroll adds none, so
        // the feed stops after three pages.
        Harness.idleFor(50); rv.scrollBy(0, 100_000); waitFor { count(rv) == 12 }
        Harness.idleFor(50); rv.scrollBy(0, 100_000); waitFor { count(rv) == 18 }
        Harness.idleFor(50); rv.scrollBy(0, 100_000); Harness.idleFor(200)
        assertEquals(18, count(rv))
        // Each of the 18 positions is scrolled into view and read. Together they must cover every
        // title the backend holds.
        assertEquals(backend.items.map { it.title }.toSet(), (0 until 18).map { i -> rv.scrollToPosition(i); Harness.idleFor(20); rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.tvTitle).text.toString() }.toSet())

        click(v().findViewById(R.id.btnSearch))
        // An empty keyword gives a toast and starts no activity.
        assertEquals("请输入商品关键词", Harness.toast()); assertNull(drain())
        v().findViewById<EditText>(R.id.etKeyword).setText("牛奶"); click(v().findViewById(R.id.btnSearch))
        val s = waitStarted()
        assertEquals(SearchActivity::class.java.name, s.component?.className); assertEquals("牛奶", s.getStringExtra("keyword"))

        // The view is destroyed during a refresh and built again: still filtered by 淘宝, with that tab lit.
        click(v().findViewById(R.id.tabTaobao))
        // Held makes the backend hold back the feed response until release is called; rec keeps a
        // reference to the fragment across the view rebuild.
        val held = Harness.Held(backend, "/api/recommend/feed"); val rec = main.supportFragmentManager.findFragmentByTag("tab_1")!!
        assertEquals(emptyList<Throwable>(), Harness.uncaught {
            // The refresh request is already out when the view is dropped, and the response
            // arrives after that; uncaught must collect no exceptions, so a late response with no
            // view must not throw.
            Harness.pull(v().findViewById(R.id.refresh)); waitFor { held.asked }; Harness.dropView(main, rec); held.release()
        })
        Harness.rebuildView(main, rec)
        // The rebuilt view still shows only the 2 TAOBAO rows.
        waitFor { count(v().findViewById(R.id.recycler)) == 2 }
        // Only the selected TAOBAO tab uses text_1; the others keep text_3.
        assertEquals(listOf(R.color.text_1, R.color.text_3, R.color.text_3).map { ContextCompat.getColor(app, it) },
            listOf(R.id.tabTaobao, R.id.tabAll, R.id.tabPdd).map { v().findViewById<TextView>(it).currentTextColor })
        backend.shutdown()
    }

    // ---------- job 9 ----------

    private fun detail(platform: String?, id: String?) = Robolectric.buildActivity(ItemDetailActivity::class.java,
        Intent(app, ItemDetailActivity::class.java).putExtra("platform", platform).putExtra("itemId", id)).setup().get()

    @Test
    fun itemDetailShowsPricesAndConvertsForLoggedInUser() {
        val backend = Harness.start()
        shadowOf(app).checkActivities(true)
        // Only the TAOBAO app is registered, so the JD item below takes the copy-to-clipboard
        // path.
        install("com.taobao.taobao", "tbopen")
        val tb = detail("TAOBAO", "660012345671")
        waitFor { tb.findViewById<TextView>(R.id.tvTitle).text.toString() == backend.item("TAOBAO", "660012345671")!!.title }
        val tx = { id: Int -> tb.findViewById<TextView>(id).text.toString() }
        // Prices have two decimals and the coupon is a whole number; with a coupon, the buy button
        // uses the coupon wording.
        assertEquals(listOf("¥49.90", "¥59.90", "券 ¥10", "已售12.5万", "¥3.99", "领券购买"),
            listOf(R.id.tvPrice, R.id.tvOrigin, R.id.tvCoupon, R.id.tvSales, R.id.tvCommission, R.id.btnBuy).map(tx))
        // The original price is struck through.
        assertTrue(tb.findViewById<TextView>(R.id.tvOrigin).paint.isStrikeThruText)
        // When logged out, buying asks the user to log in; confirming opens LoginActivity and
        // creates no link record.
        click(tb.findViewById(R.id.btnBuy))
        assertEquals("需要登录", alertTitle())
        alertButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(LoginActivity::class.java.name, waitStarted().component?.className)
        assertTrue(backend.links.isEmpty())

        Harness.login()
        click(tb.findViewById(R.id.btnBuy))
        // After login, the same tap converts the link, and the result dialog lists the code and
        // the short link from the backend's record.
        waitFor { Harness.dialog()?.let { alertTitle() == "转链成功" } == true }
        val tl = backend.links.single { it.itemId == "660012345671" && it.userId == 1L }
        assertTrue(alertMessage().contains("口令：¥${tl.tpwd}¥") && alertMessage().contains("短链：${backend.baseUrl}/s/${tl.code}"))
        alertButton(DialogInterface.BUTTON_POSITIVE)
        val open = waitStarted().data!!
        assertEquals("tbopen", open.scheme)
        // Because the link already has a query, the user id is added with & and not ?.
        assertEquals("https://item.taobao.com/item.htm?id=660012345671&u=1", open.getQueryParameter("h5Url"))

        val jd = detail("JD", "100012345603")
        waitFor { jd.findViewById<TextView>(R.id.tvSales).text.toString() == "已售7600" }
        val jx = { id: Int -> jd.findViewById<TextView>(id).text.toString() }
        // A JD item with no original price or coupon leaves the original price empty, hides the
        // coupon and uses the plain buy label.
        assertEquals(listOf("¥69.90", "", "¥6.99", "去购买"), listOf(R.id.tvPrice, R.id.tvOrigin, R.id.tvCommission, R.id.btnBuy).map(jx))
        assertFalse(jd.findViewById<View>(R.id.tvCoupon).isShown)
        click(jd.findViewById(R.id.btnCopy))
        waitFor { Harness.dialog()?.let { alertTitle() == "转链成功" } == true }
        val short = "${backend.baseUrl}/s/" + backend.links.single { it.itemId == "100012345603" }.code
        // The JD result has no code line; it offers only the short link.
        assertFalse(alertMessage().contains("口令"))
        alertButton(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(short, clip()); assertEquals("已复制，可粘贴给好友", Harness.toast())
        setClip("x"); click(jd.findViewById(R.id.btnCopy))
        assertEquals(short, clip()); assertEquals("已复制", Harness.toast())
        click(jd.findViewById(R.id.btnBuy))
        waitFor { Harness.dialog()?.let { alertTitle() == "转链成功" } == true }
        alertButton(DialogInterface.BUTTON_POSITIVE)
        // With no JD app, confirming copies the landing link, with u=1 appended, and starts no
        // activity.
        assertEquals("https://item.jd.com/100012345603.html?u=1", clip())
        assertEquals("未检测到京东，已复制链接，请安装 App 后粘贴打开", Harness.toast())
        assertNull(drain())

        val bad = detail("JD", null)
        // A missing item id ends the screen with a toast before any conversion.
        assertEquals("缺少商品参数", Harness.toast()); assertTrue(bad.isFinishing)
        // One TAOBAO record and one JD record; repeated actions on the same item added none.
        assertEquals(2, backend.links.size)
        backend.shutdown()
    }

    // ---------- job 10 ----------

    @Test
    fun jdZoneOpensJdAppOrBrowserForHotWordsCategoriesAndSearch() {
        val backend = Harness.start()
        // The JD app is registered, so landing pages first open through its scheme.
        install("com.jingdong.app.mall", "openapp.jdmobile")
        val main = startMain()
        shadowOf(app).checkActivities(true)
        click(main.findViewById(R.id.boxJd))
        val jd = Robolectric.buildActivity(JdZoneActivity::class.java, waitStarted()).setup().get()
        // The hot words come in this fixed order; categories only have to be present.
        assertEquals(listOf("抽纸", "洗衣液", "牛奶", "大米", "食用油"), Harness.texts(jd.findViewById(R.id.boxHot)))
        val cats = listOf("京东秒杀", "京东超市", "京东电器", "京东生鲜", "京东服饰", "京东美妆", "京东手机", "京东图书")
        assertTrue(Harness.texts(jd.findViewById(R.id.catGrid)).containsAll(cats))

        Harness.clickText(jd.findViewById(R.id.boxHot), "抽纸")
        assertEquals("需要登录", alertTitle())
        alertButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(LoginActivity::class.java.name, waitStarted().component?.className)
        // The logged-out tap on a hot word asked for login and made no JD link record.
        assertTrue(backend.jdLinks.isEmpty())

        Harness.login()
        // The blocked tap still put its hot word into the keyword box.
        assertEquals("抽纸", jd.findViewById<EditText>(R.id.etKeyword).text.toString())
        // A keyword made only of spaces counts as empty, gives a toast and opens nothing.
        jd.findViewById<EditText>(R.id.etKeyword).setText("  "); click(jd.findViewById(R.id.btnSearch))
        assertEquals("请输入商品名称", Harness.toast()); assertNull(drain())
        // The click goes to the parent of the label, the tile that holds it.
        fun cat(label: String) = click(Harness.find(jd.findViewById(R.id.catGrid), label)!!.parent as View)
        fun landOf(i: Intent) = JSONObject(i.data!!.getQueryParameter("params")!!).getString("url")
        Harness.clickText(jd.findViewById(R.id.boxHot), "牛奶")
        val milk = waitStarted()
        assertEquals("openapp.jdmobile", milk.data!!.scheme)
        // The keyword is percent-encoded as UTF-8 in the search landing page, with u=1 added.
        assertEquals("https://so.m.jd.com/ware/search.action?keyword=%E7%89%9B%E5%A5%B6&u=1", landOf(milk))
        assertEquals("牛奶", jd.findViewById<EditText>(R.id.etKeyword).text.toString())
        cat("京东秒杀")
        // This category has its own landing page, while the one below searches with its label as
        // the keyword.
        assertEquals("https://pro.m.jd.com/mall/active/miaosha/index.html?u=1", landOf(waitStarted()))
        cat("京东图书")
        assertTrue(landOf(waitStarted()).contains("keyword=%E4%BA%AC%E4%B8%9C%E5%9B%BE%E4%B9%A6"))

        // No JD app: a typed search falls back to the browser with the same landing page.
        shadowOf(app.packageManager).removePackage("com.jingdong.app.mall")
        // Once the JD app is gone, only the https handler is left, so the same landing page opens
        // as a plain web URL.
        install("com.android.browser", "https")
        jd.findViewById<EditText>(R.id.etKeyword).setText("耳机"); click(jd.findViewById(R.id.btnSearch))
        val web = waitStarted()
        assertEquals("https://so.m.jd.com/ware/search.action?keyword=%E8%80%B3%E6%9C%BA&u=1", web.dataString)
        // Four records for user 1: milk, two categories and the typed search; the logged-out tap
        // made none.
        assertEquals(4, backend.jdLinks.count { it.userId == 1L })
        backend.shutdown()
    }

    // ---------- job 11 ----------

    @Test
    fun favouritesListForDemoEmptyForLisiAndAskLoginWhenLoggedOut() {
        val backend = Harness.start(); Harness.login()
        val main = startMain()
        click(main.findViewById(R.id.tabMine))
        // The Mine tab builds its content asynchronously, so the test waits for the favourites
        // entry.
        waitFor { main.findViewById<View>(R.id.itemFavorites)?.isShown == true }
        click(main.findViewById(R.id.itemFavorites))
        val fav = Robolectric.buildActivity(FavoritesActivity::class.java, waitStarted()).setup().get()
        val rv = fav.findViewById<RecyclerView>(R.id.recycler)
        // The demo user has three favourites, shown in the order the backend lists them.
        waitFor { count(rv) == 3 }
        val mine = backend.favourites.filter { it.userId == 1L }.map { backend.item(it.platform, it.itemId)!!.title }
        assertEquals(mine, titles(rv))
        assertFalse(fav.findViewById<View>(R.id.tvState).isShown)
        // The third row belongs to the JD item, so its detail intent carries that platform and id.
        click(rv.getChildAt(2))
        val d = waitStarted()
        assertEquals(ItemDetailActivity::class.java.name, d.component?.className)
        assertEquals("JD" to "100012345602", d.getStringExtra("platform") to d.getStringExtra("itemId"))

        Harness.login("lisi@example.com", "pass1234")
        val empty = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        val st = empty.findViewById<TextView>(R.id.tvState)
        // A user with no favourites gets the two-line empty message.
        waitFor { st.text.toString() == "还没有收藏\n在商品详情页点「收藏」后会出现在这里" }
        assertTrue(st.isShown); assertTrue(backend.favourites.none { it.userId == 2L })

        Api.clearSession()
        val out = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        // With no session, the prompt to log in appears at once, with no request and no wait.
        assertEquals("登录后查看收藏", out.findViewById<TextView>(R.id.tvState).text.toString())
        backend.shutdown()
    }

    // ---------- rules ----------

    @Test
    fun toAppSchemaRules() {
        val backend = Harness.start()
        // Input that is already an app-scheme link is returned unchanged, whatever platform is
        // given.
        assertEquals("tbopen://x?a=1", ConvertHelper.toAppSchema("PDD", "tbopen://x?a=1"))
        assertEquals("pinduoduo://com.xunmeng.pinduoduo/goods.html", ConvertHelper.toAppSchema("JD", "pinduoduo://com.xunmeng.pinduoduo/goods.html"))
        // A PDD web link keeps its path and query, still percent-encoded, under the app's scheme
        // and host.
        assertEquals("pinduoduo://com.xunmeng.pinduoduo/goods%201.html?goods_id=1&q=%E4%B8%AD",
            ConvertHelper.toAppSchema("PDD", "https://mobile.yangkeduo.com/goods%201.html?goods_id=1&q=%E4%B8%AD"))
        // The platform code matches in lower case too, and the second web host is accepted.
        assertEquals("pinduoduo://com.xunmeng.pinduoduo/a", ConvertHelper.toAppSchema("pdd", "https://m.pinduoduo.com/a"))
        // A link whose host does not belong to the given platform gives an empty string.
        assertEquals("", ConvertHelper.toAppSchema("PDD", "https://item.jd.com/1.html"))
        val h5 = "https://item.jd.com/1.html?a=1&b=2"
        val jd = Uri.parse(ConvertHelper.toAppSchema("JD", h5))
        assertEquals("openapp.jdmobile", jd.scheme)
        val p = JSONObject(jd.getQueryParameter("params")!!)
        // For JD, the web link is put unchanged in the url field of the JSON params, with category
        // jump and des m.
        assertEquals(listOf("jump", "m", h5), listOf(p.getString("category"), p.getString("des"), p.getString("url")))
        val tb = Uri.parse(ConvertHelper.toAppSchema("TAOBAO", "https://item.taobao.com/item.htm?id=1&u=2"))
        assertEquals("tbopen", tb.scheme)
        // For TAOBAO, the web link becomes the h5Url query parameter and keeps its own query.
        assertEquals("https://item.taobao.com/item.htm?id=1&u=2", tb.getQueryParameter("h5Url"))
        // Platforms with no app scheme, and empty input, both give an empty string.
        assertEquals("", ConvertHelper.toAppSchema("DOUYIN", "https://v.douyin.com/abc"))
        assertEquals("", ConvertHelper.toAppSchema("TAOBAO", ""))
        backend.shutdown()
    }

    @Test
    fun convertResultCommissionAndNoRebateHeaders() {
        val backend = Harness.start(); Harness.login()
        val main = startMain()
        // With no commission field, the rate is applied to the price: 12.34 × 0.1 = 1.234, shown
        // as ¥1.23.
        ConvertHelper.showResult(main, JSONObject().put("price", 12.34).put("commissionRate", 0.1).put("tpwd", "¥abcdefgh¥"), "TAOBAO")
        var d = newDialog()
        assertEquals(listOf("预估佣金 ¥1.23", "赚¥1.23"), listOf(d.text(R.id.tvCommission), d.text(R.id.btnEarn)))
        // An explicit commission of 2.0 wins over the rate, which would give 12.34 × 0.5 = 6.17.
        ConvertHelper.showResult(main, JSONObject().put("price", 12.34).put("commission", 2.0).put("commissionRate", 0.5), "TAOBAO")
        d = newDialog(d)
        assertEquals("预估佣金 ¥2.00", d.text(R.id.tvCommission))

        val paste = main.findViewById<View>(R.id.btnPaste)
        setClip("https://mobile.yangkeduo.com/goods.html?goods_id=385712346604"); click(paste)
        d = newDialog(d)
        // This item's estimated return is below 0.01, so the header, commission text and button
        // all switch to the no-rebate wording.
        assertEquals(listOf("该商品没有返利", "该商品预估返利不足 0.01 元", "去下单"),
            listOf(d.text(R.id.tvHeader), d.text(R.id.tvCommission), d.text(R.id.btnEarn)))
        assertTrue(d.text(R.id.tvCompareBody).startsWith("该商品预估返利不足 0.01 元"))
        setClip("https://mobile.yangkeduo.com/goods.html?goods_id=385712346603"); click(paste)
        d = newDialog(d)
        // An item outside the promotion gets its own header, a no-commission text and a copy-code
        // button.
        assertEquals(listOf("检测到未参加推广的商品", "该商品无佣金", "复制口令"),
            listOf(d.text(R.id.tvHeader), d.text(R.id.tvCommission), d.text(R.id.btnEarn)))
        assertTrue(d.text(R.id.tvCompareBody).startsWith("该商品未参加多多进宝推广"))
        backend.shutdown()
    }
}
