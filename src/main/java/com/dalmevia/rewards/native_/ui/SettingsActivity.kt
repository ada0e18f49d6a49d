/*
 * Builds the settings screen: it shows the build version and a fixed about text, and wires four
 * rows to actions. Those actions are an update check, a registration-info dialog that can copy a
 * verification URL, cache clearing and a confirmed logout. Api.init runs first in onCreate, before
 * the layout exists, so every click handler that touches Api runs after it.
 */
package com.dalmevia.rewards.native_.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dalmevia.rewards.BuildConfig
import com.dalmevia.rewards.databinding.ActivitySettingsBinding
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.core.Updater

class SettingsActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var b: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Api.init(this)
        b = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(b.root)

        b.tvVersion.text = "v${BuildConfig.VERSION_NAME}"
        b.tvAbout.text = "省钱助手 · 让每一笔消费都更省\n© 2026 省钱助手"

        b.rowUpdate.setOnClickListener { Updater.check(this, true) }
        b.rowIcp.setOnClickListener { showIcpDialog() }
        b.rowClearCache.setOnClickListener { clearCache() }
        b.btnLogout.setOnClickListener { confirmLogout() }
    }

    private fun showIcpDialog() {
        AlertDialog.Builder(this)
            .setTitle("备案信息")
            .setMessage("浙ICP备2025212139号-1\n\n核验网址：beian.miit.gov.cn")
            .setNegativeButton("关闭", null)
            .setPositiveButton("复制网址") { _, _ ->
                val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // The copied text adds an https scheme that the dialog message leaves out, so it
                // can be pasted straight into a browser.
                cm.setPrimaryClip(ClipData.newPlainText("icp", "https://beian.miit.gov.cn"))
                Toast.makeText(this, "网址已复制，可在浏览器打开核验", Toast.LENGTH_SHORT).show()
            }
            .show()
    }

    private fun clearCache() {
        try {
            // Only the children are deleted, so both cache directories remain. A null directory or
            // a null listing is skipped by the safe calls, and externalCacheDir is null when
            // shared storage is unavailable.
            cacheDir?.listFiles()?.forEach { it.deleteRecursively() }
            externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
            Toast.makeText(this, "缓存已清除", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, "清除失败：${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun confirmLogout() {
        AlertDialog.Builder(this)
            .setMessage("确认退出登录？")
            .setNegativeButton("取消", null)
            .setPositiveButton("退出") { _, _ ->
                Api.token = ""; Api.userId = 0L
                Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show()
                finish()
            }
            .show()
    }

    companion object {
        /**
         * Takes no extras, so any Context that can start activities can open the screen.
         */
        fun start(context: Context) = context.startActivity(Intent(context, SettingsActivity::class.java))
    }
}
