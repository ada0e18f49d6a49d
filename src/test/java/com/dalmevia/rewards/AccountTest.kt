package com.dalmevia.rewards

import android.app.Activity
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.dalmevia.rewards.Harness.app
import com.dalmevia.rewards.Harness.click
import com.dalmevia.rewards.Harness.toast
import com.dalmevia.rewards.Harness.waitFor
import com.dalmevia.rewards.Harness.waitToast
import com.dalmevia.rewards.native_.NativeMainActivity
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.core.NotificationPollWorker
import com.dalmevia.rewards.native_.ui.FavoritesActivity
import com.dalmevia.rewards.native_.ui.LoginActivity
import com.dalmevia.rewards.native_.ui.MessagesActivity
import com.dalmevia.rewards.native_.ui.RecoverActivity
import com.dalmevia.rewards.native_.ui.SettingsActivity
import com.dalmevia.rewards.native_.ui.WithdrawActivity
import com.dalmevia.rewards.native_.ui.WithdrawApplyActivity
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.runBlocking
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubs.backend.StubBackend
import stubs.backend.fmt

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private fun mainAt(tab: Int): NativeMainActivity {
        val main = Robolectric.buildActivity(NativeMainActivity::class.java).setup().get()
        click(main.findViewById(tab))
        return main
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Each row of a list as the app's adapter renders it: its visible texts joined by "|". */
    @Suppress("UNCHECKED_CAST")
    private fun rows(rv: RecyclerView): List<String> {
        val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until a.itemCount).map { i ->
            val h = a.createViewHolder(rv, a.getItemViewType(i)); a.bindViewHolder(h, i); all(h.itemView).joinToString("|")
        }
    }

    private fun all(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T : Activity> open(from: Activity, kind: Class<T>): ActivityController<T> {
        val i = shadowOf(from).nextStartedActivity
        assertEquals(kind.name, i?.component?.className)
        return Robolectric.buildActivity(kind, i).setup()
    }

    /** Like waitFor, but lets main-looper time pass (coroutine delays) while waiting. */
    private fun passTime(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) { check(System.currentTimeMillis() < end) { "timed out waiting for $what" }; Harness.idleFor(250); Thread.sleep(15) }
    }

    private fun money(v: Double) = String.format(Locale.ROOT, "%.2f", v)
    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
    private fun appDialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun color(id: Int) = ContextCompat.getColor(app, id)

    @Test
    fun ordersShowServerNumbersAndSyncBringsNewOrders() {
        val backend = Harness.start(); Harness.login()
        val held = Harness.Held(backend, "/api/order/list")
        val pic = Harness.slowPicture(); backend.orders.first { it.userId == 1L && it.itemTitle.startsWith("维达") }.itemPic = pic.url("/cover.png")
        val main = mainAt(R.id.tabOrders)
        // The view is destroyed while the list is still asked for; the fragment is kept and shows it again.
        val orders = main.supportFragmentManager.findFragmentByTag("tab_2")!!
        assertEquals(emptyList<Throwable>(), Harness.uncaught {
            waitFor("list asked") { held.asked }; Harness.dropView(main, orders); held.release()
        })
        Harness.rebuildView(main, orders)
        val rv = main.findViewById<RecyclerView>(R.id.recycler)
        waitFor("orders") { text(main, R.id.tvOrderTotal) == "10" && rv.adapter!!.itemCount == 10 }
        val a = backend.assets(1)
        assertEquals(listOf("9", "1", money(a.balance), money(a.pending), money(a.settled), money(a.total)),
            listOf(R.id.tvOrderRunning, R.id.tvOrderInvalid, R.id.tvBalance, R.id.tvPending, R.id.tvFrozen, R.id.tvTotalSaved).map { text(main, it) })
        assertTrue(rows(rv)[0].startsWith("维达抽纸纸巾 超韧3层120抽*24包 家用实惠装|淘宝|已付款|"))

        click(main.findViewById(R.id.syncBar))
        assertEquals("正在同步订单…", toast())
        passTime("sync") { toast()!!.startsWith("同步完成") }
        assertEquals("同步完成，新增/更新 3 笔订单", toast())
        waitFor("new orders") { rv.adapter!!.itemCount == 12 }
        // The first row was loading the 维达 cover; it now shows a new order without a picture and stays blank.
        pic.release()
        assertNull(rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.imgCover).drawable)
        assertEquals("12", text(main, R.id.tvOrderTotal))
        val r = rows(rv)
        assertTrue(r[0], r[0].startsWith("蓝月亮深层洁净洗衣液 3kg*2瓶 薰衣草香|淘宝|已付款|"))
        assertTrue(r[1], r[1].startsWith("农夫山泉饮用天然水 550ml*24瓶 整箱|拼多多|已付款|"))
        assertTrue(r[2], r[2].startsWith("维达抽纸纸巾 超韧3层120抽*24包 家用实惠装|淘宝|已收货|"))
        assertEquals(12, backend.orders.count { it.userId == 1L })

        // pull to refresh: nothing new this time
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.refresh)
        Harness.pull(refresh)
        assertEquals("正在同步订单…", toast())
        passTime("second sync") { toast()!!.startsWith("同步完成") }
        assertEquals("同步完成，暂无新订单", toast())
        assertFalse(refresh.isRefreshing)

        Api.clearSession()
        val out = mainAt(R.id.tabOrders)
        assertEquals(listOf("0", "0", "0", "0.00", "0.00", "0.00", "0.00", "登录后查看你的订单"),
            listOf(R.id.tvOrderTotal, R.id.tvOrderRunning, R.id.tvOrderInvalid, R.id.tvBalance, R.id.tvPending,
                R.id.tvFrozen, R.id.tvTotalSaved, R.id.tvEmpty).map { text(out, it) })
        assertEquals(0, out.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount)
        backend.shutdown()
    }

    private fun recover(main: Activity, platform: String, sn: String) {
        click(main.findViewById(R.id.btnRecover))
        val d = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("订单找回", shadowOf(d).title)
        val fields = edits(d.window!!.decorView)
        assertEquals(2, fields.size)
        fields[0].setText(platform); fields[1].setText(sn)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); Harness.idleFor(10)
    }

    private fun edits(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { edits(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun time(backend: StubBackend, sn: String) = fmt(backend.feed.first { it.orderSn == sn }.orderTime).replace("T", " ").take(16)
    private fun titled(title: String) = assertTrue(Harness.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(title))

    @Test
    fun recoverOrderByPlatformAndNumber() {
        val backend = Harness.start(); Harness.login()
        val main = mainAt(R.id.tabOrders)
        val rv = main.findViewById<RecyclerView>(R.id.recycler)
        waitFor("orders") { rv.adapter!!.itemCount == 10 }
        recover(main, "PDD", " ")
        assertEquals("请填写平台与订单号", toast())
        recover(main, "JD", "999000111")
        waitToast("未查询到该订单")
        recover(main, "pdd", "250611-559900112233445")
        waitToast("已找回订单 250611-559900112233445")
        waitFor("recovered row") { rv.adapter!!.itemCount == 11 }
        assertTrue(rows(rv).contains("舒肤佳香皂 6块装 纯白清香 洗手洗澡|拼多多|已付款|${time(backend, "250611-559900112233445")}|¥1.30"))
        recover(main, "TAOBAO", "3561208834021100009")
        waitToast("已找回订单 3561208834021100009")
        waitFor("second recovered row") { rv.adapter!!.itemCount == 12 }
        assertTrue(rows(rv).contains("三只松鼠每日坚果 750g/30包 混合果仁零食|淘宝|已收货|${time(backend, "3561208834021100009")}|¥8.28"))
        assertEquals("12", text(main, R.id.tvOrderTotal))
        for (sn in listOf("250611-559900112233445", "3561208834021100009")) {
            assertTrue(backend.orders.any { it.userId == 1L && it.orderSn == sn })
            assertEquals(1L, backend.feed.first { it.orderSn == sn }.owner)
        }
        backend.shutdown()
    }

    @Test
    fun withdrawFromOrdersPage() {
        val backend = Harness.start(); Harness.login()
        val main = mainAt(R.id.tabOrders)
        click(main.findViewById(R.id.btnWithdraw))
        val page = open(main, WithdrawApplyActivity::class.java).get()
        waitFor("balance") { text(page, R.id.tvBalance) == "86.40" }
        val amount = page.findViewById<EditText>(R.id.etAmount)
        click(page.findViewById(R.id.btnAll))
        assertEquals("86.40", amount.text.toString())
        val chips = page.findViewById<LinearLayout>(R.id.quickRow).let { q -> (0 until q.childCount).map { q.getChildAt(it) as TextView } }
        assertEquals(listOf("¥5", "¥10", "¥20", "¥50"), chips.map { it.text.toString() })
        for ((i, want) in listOf(0 to "5.00", 1 to "10.00")) {
            click(chips[i])
            assertEquals(want, amount.text.toString())
            assertEquals("¥$want", text(page, R.id.tvExpect))
            chips.forEachIndexed { j, c ->
                assertEquals(if (j == i) color(R.color.white) else color(R.color.text_3), c.currentTextColor)
                assertEquals(if (j == i) R.drawable.bg_btn_primary else R.drawable.bg_btn_ghost, shadowOf(c.background).createdFromResId)
            }
        }
        val wechat = page.findViewById<TextView>(R.id.tvWechat); val alipay = page.findViewById<TextView>(R.id.tvAlipay)
        assertEquals(color(R.color.white), wechat.currentTextColor)
        click(page.findViewById(R.id.btnAlipay))
        assertEquals(listOf(color(R.color.text_3), color(R.color.white)), listOf(wechat.currentTextColor, alipay.currentTextColor))
        click(page.findViewById(R.id.btnWechat)); click(page.findViewById(R.id.btnAlipay))

        amount.setText("0.5"); click(page.findViewById(R.id.btnSubmit))
        assertEquals("最低提现金额为 1 元", text(page, R.id.tvError))
        amount.setText("100"); click(page.findViewById(R.id.btnSubmit))
        assertEquals("可提现余额不足，当前余额 86.40 元", text(page, R.id.tvError))
        assertEquals(1, backend.withdrawals.size)

        amount.setText("10"); click(page.findViewById(R.id.btnSubmit))
        waitFor("page closes") { page.isFinishing }
        assertEquals("提现申请已提交，预计 3 天内到账", toast())
        assertEquals(76.40, backend.assets(1).balance, 0.001)
        val w = backend.withdrawals.last()
        assertEquals(listOf<Any>(1L, 10.0, "ALIPAY"), listOf<Any>(w.userId, w.amount, w.channel))
        backend.shutdown()
    }

    @Test
    fun withdrawalRecordsFromMineIncludeNewApplication() {
        val backend = Harness.start(); Harness.login()
        val main = mainAt(R.id.tabMine)
        click(main.findViewById(R.id.itemWithdraw))
        val records = open(main, WithdrawActivity::class.java)
        val list = records.get().findViewById<RecyclerView>(R.id.recycler)
        waitFor("records") { list.adapter!!.itemCount == 1 }
        val t0 = fmt(backend.withdrawals[0].createdAt).replace("T", " ").take(16)
        assertEquals(listOf("提现·ALIPAY|$t0|¥50.00"), rows(list))
        assertEquals("86.40", text(records.get(), R.id.tvBalance))

        click(records.get().findViewById(R.id.btnApplyWithdraw))
        val apply = open(records.get(), WithdrawApplyActivity::class.java).get()
        waitFor("balance") { text(apply, R.id.tvBalance) == "86.40" }
        click(apply.findViewById<LinearLayout>(R.id.quickRow).getChildAt(2))
        click(apply.findViewById(R.id.btnSubmit))
        waitFor("applied") { apply.isFinishing }
        records.pause().resume()
        waitFor("new record") { list.adapter!!.itemCount == 2 }
        val t1 = fmt(backend.withdrawals.last().createdAt).replace("T", " ").take(16)
        assertEquals(listOf("提现·WECHAT|$t1|¥20.00", "提现·ALIPAY|$t0|¥50.00"), rows(list))
        assertEquals("66.40", text(records.get(), R.id.tvBalance))
        assertEquals("WECHAT", backend.withdrawals.last().channel)

        Api.clearSession()
        val out = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        assertEquals("登录后查看提现记录", text(out, R.id.tvState))
        assertEquals("0.00", text(out, R.id.tvBalance))
        backend.shutdown()
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun mineShowsUserUploadsAvatarOpensMenusAndLogsOut() {
        val backend = Harness.start(); Harness.login()
        val ctl = Robolectric.buildActivity(NativeMainActivity::class.java).setup()
        val main = ctl.get(); click(main.findViewById(R.id.tabMine))
        waitFor("user card") { text(main, R.id.tvNickname) == "省钱达人" }
        assertEquals(listOf("138****5678", "💰"), listOf(text(main, R.id.tvPhone), text(main, R.id.tvAvatar)))
        assertEquals(View.GONE, main.findViewById<View>(R.id.ivAvatar).visibility)

        for ((row, kind) in listOf(R.id.itemWithdraw to WithdrawActivity::class.java, R.id.itemMessages to MessagesActivity::class.java,
                R.id.itemFavorites to FavoritesActivity::class.java, R.id.itemSecurity to RecoverActivity::class.java,
                R.id.itemSettings to SettingsActivity::class.java)) {
            click(main.findViewById(row))
            assertEquals(kind.name, shadowOf(main).nextStartedActivity.component?.className)
        }

        fun pick(file: File) {
            click(main.findViewById(R.id.userCard))
            titled("更换头像")
            appDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); Harness.idleFor(10)
            val asked = shadowOf(main).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, asked.intent.action)
            shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        pick(File(app.cacheDir, "note.txt").apply { writeText("not a picture") })
        waitToast("图片读取失败，请换一张试试")
        assertEquals("preset:2", backend.user(1)!!.avatar)

        val photo = File(app.cacheDir, "photo.png")
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo)
        // The view is destroyed while the picture is read; a later pick still uploads.
        pick(photo)
        val mine = main.supportFragmentManager.findFragmentByTag("tab_3")!!
        Harness.dropView(main, mine); Harness.rebuildView(main, mine)
        pick(photo)
        waitToast("头像已更新")
        val avatar = backend.user(1)!!.avatar
        assertTrue(avatar.take(40), avatar.startsWith("data:image/jpeg;base64,"))
        val jpeg = javax.imageio.ImageIO.read(java.util.Base64.getDecoder().decode(avatar.substringAfter(',')).inputStream())
        assertEquals(listOf(160, 160), listOf(jpeg.width, jpeg.height))
        waitFor("photo shown") { main.findViewById<View>(R.id.ivAvatar).isShown }
        assertEquals(View.GONE, main.findViewById<View>(R.id.tvAvatar).visibility)

        click(main.findViewById(R.id.tvIcp))
        titled("备案信息")
        appDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); Harness.idleFor(10)
        assertEquals("https://beian.miit.gov.cn", clip())

        click(main.findViewById(R.id.btnLogout))
        val ask = appDialog()
        assertEquals("确认退出登录？", ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); Harness.idleFor(10)
        assertFalse(Api.isLoggedIn())
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertEquals(listOf("未登录", "点击登录"), listOf(text(main, R.id.tvNickname), text(main, R.id.tvPhone)))

        Harness.login("lisi@example.com", "pass1234")
        ctl.pause().resume()
        waitFor("user 2") { text(main, R.id.tvNickname) == "用户2" }
        assertEquals(listOf("139****1111", "用"), listOf(text(main, R.id.tvPhone), text(main, R.id.tvAvatar)))
        backend.shutdown()
    }

    @Test
    fun messagesFromMineAreListedAndMarkedRead() {
        val backend = Harness.start(); Harness.login()
        val main = mainAt(R.id.tabMine)
        click(main.findViewById(R.id.itemMessages))
        val page = open(main, MessagesActivity::class.java).get()
        val list = page.findViewById<RecyclerView>(R.id.recycler)
        waitFor("messages") { list.adapter!!.itemCount == 3 && backend.messages.all { it.read } }
        val want = backend.messages.filter { it.userId == 1L }.sortedByDescending { it.id }
            .map { "${it.title}|${it.content}|${fmt(it.createdAt).replace("T", " ").take(16)}" }
        assertEquals(want, rows(list))
        assertTrue(want[0].startsWith("提现到账|提现 ¥50.00 已到账支付宝"))
        assertEquals(3L, Api.lastNotifyId)
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvState).visibility)

        Api.clearSession()
        assertEquals("登录后查看消息", text(Robolectric.buildActivity(MessagesActivity::class.java).setup().get(), R.id.tvState))
        Harness.login("lisi@example.com", "pass1234")
        val none = Robolectric.buildActivity(MessagesActivity::class.java).setup().get()
        waitFor("empty") { text(none, R.id.tvState) == "暂无消息" }
        backend.shutdown()
    }

    private fun runPollWorker(): ListenableWorker.Result {
        val wm = WorkManagerImpl.getInstance(app)
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            wm.configuration.executor, wm.workTaskExecutor, wm.configuration.workerFactory,
            WorkProgressUpdater(wm.workDatabase, wm.workTaskExecutor),
            WorkForegroundUpdater(wm.workDatabase, wm.processor, wm.workTaskExecutor))
        return runBlocking { NotificationPollWorker(app, params).doWork() }
    }

    @Test
    fun pollWorkerNotifiesNewMessagesOnce() {
        val backend = Harness.start(); Harness.login()
        Robolectric.buildActivity(NativeMainActivity::class.java).setup()
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("notification_poll").get()
        assertEquals(1, work.size)
        assertFalse(work[0].state.isFinished)
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun titles() = nm.allNotifications.map { it.extras.getString("android.title") }.sorted()

        Api.lastNotifyId = 3L
        backend.addMessage(1, "限时活动", "今晚 8 点返利翻倍")
        backend.addMessage(1, "订单同步完成", "新增 1 笔订单。")
        assertEquals(ListenableWorker.Result.success(), runPollWorker())
        assertEquals(listOf("订单同步完成", "限时活动"), titles())
        assertEquals(5L, Api.lastNotifyId)
        assertEquals(ListenableWorker.Result.success(), runPollWorker())
        assertEquals(2, nm.size())

        backend.addMessage(1, "提现申请已提交", "提现 ¥5.00")
        Api.clearSession()
        assertEquals(ListenableWorker.Result.success(), runPollWorker())
        assertEquals(2, nm.size())
        backend.shutdown()
    }

    @Test
    fun settingsClearsCacheCopiesIcpAndLogsOut() {
        val backend = Harness.start(); Harness.login()
        val main = mainAt(R.id.tabMine)
        click(main.findViewById(R.id.itemSettings))
        val page = open(main, SettingsActivity::class.java).get()
        assertEquals("v1.7.57", text(page, R.id.tvVersion))

        val dirs = listOfNotNull(app.cacheDir, app.externalCacheDir)
        dirs.forEach { File(it, "img/a.bin").apply { parentFile!!.mkdirs(); writeText("x") }; File(it, "b.tmp").writeText("y") }
        click(page.findViewById(R.id.rowClearCache))
        assertEquals("缓存已清除", toast())
        dirs.forEach { assertTrue(it.isDirectory); assertEquals(0, it.listFiles()!!.size) }

        click(page.findViewById(R.id.rowIcp))
        titled("备案信息")
        appDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); Harness.idleFor(10)
        assertEquals("https://beian.miit.gov.cn", clip())

        click(page.findViewById(R.id.btnLogout))
        appDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); Harness.idleFor(10)
        assertTrue(Api.isLoggedIn()); assertFalse(page.isFinishing)
        click(page.findViewById(R.id.btnLogout))
        assertEquals("确认退出登录？", appDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        appDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); Harness.idleFor(10)
        assertEquals("", Api.token)
        assertTrue(page.isFinishing)
        assertEquals("已退出登录", toast())
        backend.shutdown()
    }
}
