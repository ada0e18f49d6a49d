/*
 * Renders the "mine" tab: a user card, menu rows that open other screens, logout, and a
 * filing-info dialog. Profile data flows from a GET on the user endpoint through UserInfo into the
 * card, and bindAvatar picks a photo, remote image, preset emoji or first-letter glyph. Changing
 * the avatar goes from the gallery picker through buildAvatarDataUri, which produces a 160px JPEG
 * data URI, to a local preview, a PUT, and a reload of the profile. The binding and the
 * avatarUploading flag are shared state, and both are reset in onDestroyView.
 */
package com.dalmevia.rewards.native_.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ImageRequest
import com.dalmevia.rewards.BuildConfig
import com.dalmevia.rewards.databinding.FragmentMineBinding
import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.core.ApiException
import com.dalmevia.rewards.native_.core.UserInfo
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 「我的」：顶部用户卡（头像+昵称+手机号）；
 * 列表菜单（提现 / 消息 / 收藏 / 账号与安全 / 设置）。
 */
class MineFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; coroutines check it for null before
     * touching views.
     */
    private var _binding: FragmentMineBinding? = null
    /**
     * Throws if read while the view is destroyed, so async code must test _binding first.
     */
    private val b get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMineBinding.inflate(inflater, container, false); return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        b.tvVersion.text = "v${BuildConfig.VERSION_NAME} · CPS"
        b.itemFavorites.setOnClickListener { FavoritesActivity.start(requireContext()) }
        b.itemWithdraw.setOnClickListener { WithdrawActivity.start(requireContext()) }
        b.itemMessages.setOnClickListener { MessagesActivity.start(requireContext()) }
        b.itemSecurity.setOnClickListener { RecoverActivity.start(requireContext()) }
        b.itemSettings.setOnClickListener { SettingsActivity.start(requireContext()) }
        b.btnLogout.setOnClickListener { confirmLogout() }
        b.tvIcp.setOnClickListener { showIcpDialog() }
        // A logged-out user is sent to login; a logged-in user is offered the avatar change.
        b.userCard.setOnClickListener {
            if (!Api.isLoggedIn()) {
                LoginActivity.start(requireContext())
            } else {
                // 点自己的卡片→上传头像（从相册选图，自动居中裁成正方形）。
                AlertDialog.Builder(requireContext())
                    .setTitle("更换头像")
                    .setMessage("从相册选一张图片，会自动居中裁成正方形。")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("去选图") { _, _ -> openGallery() }
                    .show()
            }
        }
        // bindUser paints the placeholder state at once, and loadUser then replaces it with
        // fetched data.
        bindUser()
        loadUser()
    }

    /**
     * Refetching on every resume makes the card reflect login, logout or profile changes made in
     * other screens.
     */
    override fun onResume() { super.onResume(); loadUser() }

    /**
     * Resets the card from login state alone, without server data; the logged-in branch leaves the
     * avatar views as they are.
     */
    private fun bindUser() {
        if (Api.isLoggedIn()) {
            b.tvNickname.text = "加载中…"; b.tvPhone.text = ""
            b.btnLogout.visibility = View.VISIBLE
        } else {
            b.tvNickname.text = "未登录"; b.tvPhone.text = "点击登录"
            b.ivAvatar.visibility = View.GONE; b.tvAvatar.visibility = View.VISIBLE
            b.tvAvatar.text = "用"
            b.btnLogout.visibility = View.GONE
        }
    }

    /** 拉 /api/user/me 渲染用户卡。头像/文字：后端返 avatar（URL / data URI / "preset:N" emoji）。 */
    private fun loadUser() {
        if (!Api.isLoggedIn()) { bindUser(); return }
        lifecycleScope.launch {
            // runCatching inside the IO block turns any thrown error into a Result, so nothing
            // escapes the coroutine.
            val r = withContext(Dispatchers.IO) { runCatching { Api.get("/api/user/me") } }
            // 视图已销毁时不再渲染。
            if (_binding == null) return@launch
            r.onSuccess { d ->
                val u = UserInfo.from(d)
                // A blank nickname falls back to the prefix plus id, e.g. id 42 gives "用户42".
                b.tvNickname.text = u.nickname.ifBlank { "用户" + u.id }
                b.tvPhone.text = maskPhone(u.phone)
                bindAvatar(u)
            }.onFailure {
                // 拉取失败不登出，只按当前登录态重绘卡片。
                if (isAdded) bindUser()
            }
        }
    }

    private fun bindAvatar(u: UserInfo) {
        val raw = u.avatar.trim()
        val first = u.nickname.take(1).ifBlank { "用" }
        // Converts the 1-based preset number to a list index: "preset:3" gives 2, while "preset:x"
        // or any non-preset value gives -1, which fails the indices check below.
        val presetIdx = if (raw.startsWith("preset:")) raw.removePrefix("preset:").toIntOrNull()?.minus(1) ?: -1 else -1
        // Branch order matters: data URIs and http URLs are matched before preset values, and
        // anything else shows the nickname's first character.
        when {
            // 照片(data URI)：解码成 Bitmap 显示。
            raw.startsWith("data:image") -> {
                val bmp = decodeDataUri(raw)
                if (bmp != null) { b.tvAvatar.visibility = View.GONE; b.ivAvatar.visibility = View.VISIBLE; b.ivAvatar.setImageBitmap(bmp) }
                else showGlyph(first)
            }
            // The glyph shows at once as a placeholder; the image is swapped in only if the load
            // succeeds and the view still exists.
            raw.startsWith("http") -> {
                showGlyph(first)
                lifecycleScope.launch {
                    val ctx = requireContext()
                    val req = ImageRequest.Builder(ctx).data(raw).build()
                    // A failed or thrown load yields null and leaves the glyph in place.
                    val d = withContext(Dispatchers.IO) { runCatching { Coil.imageLoader(requireContext()).execute(req) }.getOrNull() }?.drawable
                    if (d != null && _binding != null && isAdded) { b.ivAvatar.setImageDrawable(d); b.ivAvatar.visibility = View.VISIBLE; b.tvAvatar.visibility = View.GONE }
                }
            }
            // preset:N → emoji（index = N-1）。后端 preset:N 是 1-based，别差一位错位。
            presetIdx in PRESET_EMOJI.indices -> showGlyph(PRESET_EMOJI[presetIdx])
            else -> showGlyph(first)
        }
    }

    /** 文本/emoji 头像：收图、显 tvAvatar。 */
    private fun showGlyph(text: String) {
        // Clearing the drawable makes a stale photo from an earlier bind impossible to reappear.
        b.ivAvatar.setImageDrawable(null); b.ivAvatar.visibility = View.GONE
        b.tvAvatar.visibility = View.VISIBLE; b.tvAvatar.text = text
    }

    /** 把 data:image/...;base64,XXXX 解成 Bitmap。失败返回 null。 */
    private fun decodeDataUri(uri: String): Bitmap? = runCatching {
        // Needs a comma after a non-empty header such as "data:image/png;base64"; a missing comma
        // or a non-base64 header returns null.
        val comma = uri.indexOf(',')
        val header = if (comma > 0) uri.substring(0, comma) else ""
        if (comma <= 0 || !header.contains("base64")) return null
        // Bad base64 throws and is caught by runCatching, and undecodable bytes make
        // decodeByteArray return null, so both cases end as null.
        val bytes = Base64.decode(uri.substring(comma + 1), Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }.getOrNull()

    /** preset emoji（index 对应 preset:1..8）。 */
    private val PRESET_EMOJI = listOf("🛒", "💰", "🎁", "🔥", "⭐", "🎫", "🌸", "🏅")

    // ---- 换头像：系统相册选图→缩放裁成方→base64 data URI→PUT /api/user/profile{avatar}。 ----
    private var avatarUploading = false

    /** 相册：先试 ACTION_PICK；失败回退 GET_CONTENT；最后 toast。 */
    private fun openGallery() {
        // ACTION_PICK on the media store is tried first, and GET_CONTENT for any image type is the
        // fallback; a toast appears only if both launches throw.
        val ctx = requireContext()
        try { pickAvatar.launch(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)); return }
        catch (_: Exception) {}
        try { pickAvatar.launch(Intent(Intent.ACTION_GET_CONTENT).setType("image/*")); return }
        catch (_: Exception) { Toast.makeText(ctx, "无法打开相册，请检查系统相册是否可用", Toast.LENGTH_SHORT).show() }
    }

    /**
     * Registered as a property initializer so it exists before the fragment is created, as the
     * Activity Result API requires; a cancelled pick or an empty result uri does nothing.
     */
    private val pickAvatar = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        if (r.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        val uri = r.data?.data ?: return@registerForActivityResult
        uploadAvatar(uri)
    }

    private fun uploadAvatar(uri: Uri) {
        // Ignores new picks while an upload is running, so two PUTs never overlap.
        if (avatarUploading) return
        avatarUploading = true
        // Using the view lifecycle scope means destroying the view cancels the upload.
        viewLifecycleOwner.lifecycleScope.launch {
            val dataUri = withContext(Dispatchers.IO) { buildAvatarDataUri(uri) }
            if (!isAdded || _binding == null) return@launch
            // The flag has to be cleared on this early exit, or no later upload could start.
            if (dataUri == null) { avatarUploading = false; Toast.makeText(requireContext(), "图片读取失败，请换一张试试", Toast.LENGTH_SHORT).show(); return@launch }
            // 即时本地预览了再传，避免等后端往返才看到头像变化。
            decodeDataUri(dataUri)?.let { b.tvAvatar.visibility = View.GONE; b.ivAvatar.visibility = View.VISIBLE; b.ivAvatar.setImageBitmap(it) }
            // Sends the data URI as the avatar field of a JSON body, the same format bindAvatar
            // decodes.
            val r = withContext(Dispatchers.IO) { runCatching { Api.put("/api/user/profile", JSONObject().put("avatar", dataUri)) } }
            // Cleared before the isAdded check so the flag is reset even when the fragment is
            // gone.
            avatarUploading = false
            if (!isAdded) return@launch
            // Both outcomes reload the profile so the card shows what the server holds; an
            // ApiException's message is shown, and other errors show a generic text.
            r.onSuccess { Toast.makeText(requireContext(), "头像已更新", Toast.LENGTH_SHORT).show(); loadUser() }
                .onFailure { Toast.makeText(requireContext(), (it as? ApiException)?.message ?: "头像上传失败，请稍后重试", Toast.LENGTH_SHORT).show(); loadUser() }
        }
    }

    // 压到这个边长。
    private val AVATAR_SIZE = 160

    /** 读相册 uri → inSampleSize 解码（免 OOM）→ 按 exif 转正 → 中心裁正方 → 缩到 AVATAR_SIZE → JPEG base64 data URI。 */
    internal fun buildAvatarDataUri(uri: Uri): String? = runCatching {
        val cr = requireContext().contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // This first pass reads only the dimensions, without allocating pixels.
        cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        // 先按大约 1024px 取 2 的幂缩小采样，再由后面的精确缩放收尾。
        var sample = 1
        // Doubles the sample until the longer side is at most 1024: 4000x3000 needs 2000, then
        // 1000, so sample is 4 and the decode is about 1000x750.
        while (max(bounds.outWidth, bounds.outHeight) / sample > 1024) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample; inPreferredConfig = Bitmap.Config.ARGB_8888 }
        // The stream is opened again because the bounds pass has already consumed the first one.
        var bmp = cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) } ?: return null
        // exif 转正：相机竖拍常是横向存储+旋转标记，不校正上传出来是躺着的。
        val rot = readExifRotation(uri)
        if (rot != 0) {
            val m = Matrix().apply { postRotate(rot.toFloat()) }
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, m, true)
        }
        // 中心裁正方。
        val side = min(bmp.width, bmp.height)
        // Offsets center the crop: 1000x750 gives side 750, x offset 125, y offset 0.
        val squared = Bitmap.createBitmap(bmp, (bmp.width - side) / 2, (bmp.height - side) / 2, side, side)
        val scaled = Bitmap.createScaledBitmap(squared, AVATAR_SIZE, AVATAR_SIZE, true)
        val out = ByteArrayOutputStream()
        // JPEG quality 80, and NO_WRAP keeps the base64 free of line breaks so the data URI stays
        // on one line.
        scaled.compress(Bitmap.CompressFormat.JPEG, 80, out)
        "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }.getOrNull()

    private fun readExifRotation(uri: Uri): Int = runCatching {
        // The framework ExifInterface constructor that takes an InputStream exists only from API
        // 24, so older devices get no rotation.
        if (Build.VERSION.SDK_INT < 24) return 0
        val cr = requireContext().contentResolver
        val orientation = cr.openInputStream(uri)?.use {
            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } ?: return 0
        // Mirrored and transposed orientations are treated as no rotation.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }.getOrDefault(0)

    /**
     * Keeps the first three and last four characters, e.g. "12345678901" becomes "123****8901";
     * inputs shorter than 7 are returned as they are.
     */
    private fun maskPhone(p: String): String =
        if (p.length >= 7) p.substring(0, 3) + "****" + p.substring(p.length - 4) else p

    /** 退出登录要点明确才生效（误触不丢会话）；清会话→卡片恢复"未登录"态。 */
    private fun confirmLogout() {
        AlertDialog.Builder(requireContext()).setMessage("确认退出登录？")
            .setNegativeButton("取消", null)
            .setPositiveButton("退出") { _, _ ->
                Api.clearSession(); bindUser()
                // The session is cleared before the login screen opens, so the card already shows
                // the logged-out state behind it.
                Toast.makeText(requireContext(), "已退出登录", Toast.LENGTH_SHORT).show()
                LoginActivity.start(requireContext())
            }.show()
    }

    /** 点开弹窗把工信部核验网址+ICP 备案号露出来，可复制网址去浏览器核验。 */
    private fun showIcpDialog() {
        // Shows the filing number together with the verification host; the copy button adds the
        // https scheme so the text can be pasted into a browser.
        val msg = "浙ICP备2025212139号-1\n\n核验网址：beian.miit.gov.cn"
        AlertDialog.Builder(requireContext())
            .setTitle("备案信息")
            .setMessage(msg)
            .setNegativeButton("关闭", null)
            .setPositiveButton("复制网址") { _, _ ->
                val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // "icp" is only the clip's label; the copied text is the URL.
                cm.setPrimaryClip(ClipData.newPlainText("icp", "https://beian.miit.gov.cn"))
                Toast.makeText(requireContext(), "网址已复制，可在浏览器打开核验", Toast.LENGTH_SHORT).show()
            }.show()
    }

    /**
     * Dropping the binding lets the view be collected. Pending coroutines see null and stop
     * rendering. Destroying the view also cancels a running avatar upload, so its flag is cleared
     * here and a later pick uploads again.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null; avatarUploading = false }
}
