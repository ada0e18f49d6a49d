package com.dalmevia.rewards

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.startup.InitializationProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.impl.WorkManagerImpl
import com.dalmevia.rewards.native_.core.Api
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.StubBackend

/**
 * Does the device's part for each test: a fresh stand-in backend on localhost that the JVM
 * trusts, the app pointed at it through its own setting, and the manifest's startup provider.
 */
object Harness {
    val app get() = RuntimeEnvironment.getApplication()

    fun start(): StubBackend {
        StubBackend.trustLocalhost(File("target/stub-truststore.p12"))
        val backend = StubBackend().start()
        // Api and WorkManager are process singletons; each test is a new process for the app.
        Api::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(Api, null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        Api.init(app)
        Api.setApiBase(backend.baseUrl)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dalmevia.rewards.androidx-startup")
        return backend
    }

    /** Logs in through the app's own Api, as LoginActivity does after a password login. */
    fun login(email: String = "demo@example.com", password: String = "secret88") {
        val d = Api.post("/api/auth/login-password", JSONObject().put("email", email).put("password", password))
        Api.token = d.getString("token"); Api.userId = d.getLong("userId")
    }

    /** Runs the main looper until [cond] holds; background requests finish on their own threads. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(15)
        }
    }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun waitToast(text: String) = waitFor("toast $text") { toast()?.contains(text) == true }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** All texts shown under [v], for asserting what the user sees. */
    fun texts(v: View?): List<String> = when (v) {
        null -> emptyList()
        is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun screen(a: Activity) = texts(a.window.decorView)

    fun click(v: View) { check(v.isShown) { "not shown: $v" }; v.performClick(); shadowOf(Looper.getMainLooper()).idle() }

    fun clickText(root: View, text: String) = click(find(root, text) ?: error("no view with text $text in ${texts(root)}"))

    fun find(v: View?, text: String): View? = when (v) {
        is TextView -> v.takeIf { it.isShown && it.text.toString() == text }
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** What escaped to the main thread's uncaught-exception handler while [block] ran: how a crash in a coroutine shows. */
    fun uncaught(block: () -> Unit): List<Throwable> {
        val t = Thread.currentThread(); val old = t.uncaughtExceptionHandler; val seen = mutableListOf<Throwable>()
        t.setUncaughtExceptionHandler { _, e -> seen += e }
        try { block() } finally { t.uncaughtExceptionHandler = old }
        return seen
    }

    /** Destroys [f]'s view while the fragment is kept, and builds it again, as a host may. */
    fun dropView(a: FragmentActivity, f: Fragment) = a.supportFragmentManager.beginTransaction().detach(f).commitNow()
    fun rebuildView(a: FragmentActivity, f: Fragment) = a.supportFragmentManager.beginTransaction().attach(f).commitNow()

    fun pull(refresh: SwipeRefreshLayout) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /** The stand-in's own MockWebServer. */
    fun server(backend: StubBackend) = StubBackend::class.java.getDeclaredField("server").apply { isAccessible = true }.get(backend) as MockWebServer

    /** Holds [server]'s answers to requests under [path] until [release], so the app's request stays in flight. */
    class Held(private val server: MockWebServer, private val path: String) : Dispatcher() {
        constructor(backend: StubBackend, path: String) : this(server(backend), path)
        private val real = server.dispatcher
        private val gate = CountDownLatch(1)
        @Volatile var asked = false
        init { server.dispatcher = this }

        override fun dispatch(request: RecordedRequest): MockResponse {
            if (request.path.orEmpty().startsWith(path)) { asked = true; gate.await(10, TimeUnit.SECONDS) }
            return real.dispatch(request)
        }

        /** Lets the answers go and runs the main looper while the app takes them. */
        fun release() { gate.countDown(); repeat(20) { Thread.sleep(15); idleFor(10) } }

        fun url(path: String) = server.url(path).toString()
    }

    /** A picture host whose answers are held, so a cover stays loading. */
    fun slowPicture(): Held {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val host = MockWebServer().apply { start() }
        host.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png))
        }
        return Held(host, "/")
    }
}
