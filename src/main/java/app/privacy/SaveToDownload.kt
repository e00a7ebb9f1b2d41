/*
 * Writes the buffer's current text as a plain-text file into the shared Downloads collection and
 * then offers a preview action. save deletes earlier matching entries, inserts a new MediaStore
 * row named after a string resource, and streams the buffer in as UTF-8 bytes. It then switches to
 * the main thread to show a snackbar whose action opens the new uri. The snackbar's bottom margin
 * depends on multi-window mode and orientation.
 */
package app.privacy

import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import androidx.appcompat.widget.LinearLayoutCompat
import app.audio.util.AudioLog
import com.coui.appcompat.snackbar.COUISnackBar
import com.oplus.audiomonitor.AudioApplication
import com.oplus.audiomonitor.R
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayInputStream

/**
 * 保存到系统 Download 目录，并展示可点击预览的 snackbar。
 *
 * 该类封装了文件保存与用户交互（点击打开预览）逻辑。
 *
 * @param fragment PrivacyPolicyInfoFragment 实例，用于访问上下文与触发预览。
 * @param view 根视图，用于查找上下文与显示 COUISnackBar。
 * @param downloadContent StringBuffer 的当前内容，用于写入文件。
 */
internal class SaveToDownload(
    private val fragment: PrivacyPolicyInfoFragment,
    private val view: LinearLayoutCompat,
    private val downloadContent: StringBuffer,
) {
    /**
     * Resolver and stream work run on the caller's dispatcher; only the snackbar part moves to
     * Main.
     */
    suspend fun save() {
        try {
            // 生成用于列表展示的文件名（使用字符串资源），并声明 MIME 常量
            val displayName = fragment.requireContext().getString(R.string.commitment_privacy_v2)
            val mimeType = "text/plain"
            // Matches earlier saves by the name the store gives them (the display name with the
            // extension it adds) and MIME type.
            val queryWhere = "${MediaStore.Downloads.DISPLAY_NAME} LIKE ? AND ${MediaStore.Downloads.MIME_TYPE} = ?"
            // For a display name "X", the arguments are "X.txt" and "text/plain", and with no
            // wildcards LIKE matches only that exact name.
            val queryArgs = arrayOf("$displayName.txt", mimeType)
            val context: Context = view.context
            // Deleting before inserting makes a repeated save replace the earlier file instead of
            // sitting beside it.
            context.contentResolver.delete(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                queryWhere,
                queryArgs
            )

            // 事先声明路径变量，以便在后续使用
            val path: String

            // 使用 MediaStore API 插入下载记录
            val values = ContentValues().apply {
                put(MediaStore.Downloads.DISPLAY_NAME, displayName)
                put(MediaStore.Downloads.MIME_TYPE, mimeType)
            }

            val resolver = view.context.contentResolver
            // If insert returns null, save ends quietly, with nothing written and no snackbar.
            val uri = resolver.insert(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                values
            ) ?: return

            // 打开输出流并写入内容
            resolver.openOutputStream(uri)?.let { outputStream ->
                ByteArrayInputStream(downloadContent.toString().toByteArray(Charsets.UTF_8)).use { input ->
                    outputStream.use { input.copyTo(it) }
                }
            }

            // The path is only logged and handed to the preview listener together with uri.
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)?.absolutePath + "/" + displayName
            AudioLog.info("PrivacyPolicyInfoFragment", path)

            // 在主线程上显示 snackbar
            withContext(Dispatchers.Main) {
                val targetActivity = fragment.activity
                // A missing, finishing or destroyed activity counts as destroyed, and multi-window
                // mode is then read as false.
                val isDestroyed =
                    targetActivity == null || targetActivity.isFinishing || targetActivity.isDestroyed
                val isInMultiWindowMode = targetActivity != null && !isDestroyed && targetActivity.isInMultiWindowMode
                val isLandscape = AudioApplication.appContext.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                // Multi-window or landscape uses the dp24 margin; otherwise dp50 is used.
                val bottomMargin = if (isInMultiWindowMode || isLandscape) {
                    view.resources.getDimensionPixelOffset(R.dimen.dp24)
                } else {
                    view.resources.getDimensionPixelOffset(R.dimen.dp50)
                }
                val text = fragment.requireContext().getString(R.string.privacy_policy_download_success)

                    val snackBar = COUISnackBar.make(view.context, view, text, 5000, bottomMargin)
                    snackBar.show()
                    // The action is attached after show, and clicking it passes path and uri to
                    // OpenFileClickListener.
                    snackBar.setAction(
                        fragment.requireContext().getString(R.string.privacy_policy_download_success_to_preview),
                        OpenFileClickListener(fragment, path, uri)
                    )
            }
        } catch (e: Exception) {
            // Exceptions from the resolver, the streams or requireContext on a detached fragment
            // are logged here rather than rethrown to the caller.
            AudioLog.errorWithException("PrivacyPolicyInfoFragment", "", e)
        }
    }
}
