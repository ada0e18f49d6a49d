/*
 * Robolectric tests of the app's update check against the stub backend returned by
 * Harness.start(), whose release fields each test rewrites before every check. A check starts
 * either from the update row in SettingsActivity or on its own when NativeMainActivity starts or
 * resumes. The tests wait for the offer dialog, press its buttons, and then check the intents the
 * activity started, the toasts shown and the downloaded file. Dialogs are found through
 * ShadowAlertDialog, which only exposes the most recent one.
 */
package com.dalmevia.rewards

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.dalmevia.rewards.Harness.app
import com.dalmevia.rewards.Harness.click
import com.dalmevia.rewards.Harness.toast
import com.dalmevia.rewards.Harness.waitFor
import com.dalmevia.rewards.native_.NativeMainActivity
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.ui.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * Polls until the latest dialog is showing with this title and is not [after]; without
     * [after], a second offer with the same title could match the stale dialog from the previous
     * check.
     */
    private fun offer(title: String, after: AlertDialog? = null): AlertDialog {
        waitFor(title) { ShadowAlertDialog.getLatestAlertDialog()?.let { it !== after && it.isShowing && shadowOf(it).title == title } == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /**
     * Depth-first search of the view tree that returns the first ProgressBar it meets, or null
     * when there is none.
     */
    private fun bar(v: View): ProgressBar? = v as? ProgressBar
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { bar(g.getChildAt(it)) } }

    @Test
    fun manualCheckFromSettingsDownloadsAndInstalls() {
        val backend = Harness.start()
        backend.release.versionCode = 103; backend.release.versionName = "1.7.58"
        val page = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val check = page.findViewById<View>(R.id.rowUpdate)
        // Install permission is granted so that confirming leads to the installer rather than to
        // the system settings page.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        click(check)
        var d = offer("发现新版本 v1.7.58")
        // The 64 KB comes from the backend's apkBytes: 65536 / 1024 = 64, formatted with "%.0f
        // KB". This matches the file length checked below.
        assertEquals("修复已知问题，提升稳定性。\n\n当前版本 v1.7.57 → 新版本 v1.7.58（64 KB）", shadowOf(d).message)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); Harness.idleFor(10)
        val progress = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("正在下载新版本", shadowOf(progress).title)
        waitFor("installer") { shadowOf(page).peekNextStartedActivity() != null }
        val install = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The installer gets a content Uri with a read grant, not a file path.
        assertEquals("content://com.dalmevia.rewards.fileprovider/downloads/cps_update.apk", install.data.toString())
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The finished download leaves the bar at 100, and the progress dialog is dismissed.
        assertEquals(100, bar(progress.window!!.decorView)!!.progress)
        assertFalse(progress.isShowing)
        assertEquals(65536L, java.io.File(app.getExternalFilesDir("Download"), "cps_update.apk").length())

        // With the permission revoked, confirming opens the unknown-sources settings for this
        // package and shows a toast instead of installing.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        click(check)
        d = offer("发现新版本 v1.7.58", d)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("settings screen") { shadowOf(page).peekNextStartedActivity() != null }
        val allow = shadowOf(page).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.action)
        assertEquals("package:com.dalmevia.rewards", allow.dataString)
        assertEquals("请在设置里允许「安装未知应用」，然后重新点击更新", toast())

        // The three checks below must produce only toasts; the assertSame at the end proves that
        // no new dialog appeared.
        val last = ShadowAlertDialog.getLatestAlertDialog()
        // Code 102 is not treated as newer than the installed build, which is reported as v1.7.57.
        backend.release.versionCode = 102
        click(check)
        waitFor("latest") { toast() == "已是最新版本 v1.7.57" }
        // The stub answers 404 for an unknown path, so the release JSON cannot be fetched.
        Api.setApiBase(backend.baseUrl + "/gone")
        click(check)
        waitFor("no release file") { toast() == "检查失败：无法访问版本信息，请检查网络" }
        backend.shutdown()
        click(check)
        // With the server down, the toast starts with a fixed prefix followed by error details
        // that vary.
        waitFor("server down") { toast()!!.startsWith("检查更新失败：") }
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun silentCheckAtStartPromptsOncePerVersion() {
        val backend = Harness.start(); Harness.login()
        backend.release.versionCode = 120; backend.release.versionName = "1.8.0"
        val main = Robolectric.buildActivity(NativeMainActivity::class.java).setup()
        val first = offer("发现新版本 v1.8.0")
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); Harness.idleFor(10)
        main.pause().resume()
        // The sleep gives the background check triggered by resume time to finish before the test
        // asserts that it showed nothing.
        Thread.sleep(1500); Harness.idleFor(10)
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(first.isShowing)

        backend.release.versionCode = 121; backend.release.versionName = "1.8.1"
        main.pause().resume()
        assertNotSame(first, offer("发现新版本 v1.8.1", first))
        backend.shutdown()
    }
}
