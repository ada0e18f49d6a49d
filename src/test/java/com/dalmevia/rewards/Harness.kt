package com.dalmevia.rewards

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.dalmevia.rewards.native_.core.Api
import java.io.File
import java.time.Duration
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
}
