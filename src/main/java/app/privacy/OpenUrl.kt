/*
 * A click handler that parses the clicked string as a URI and starts an ACTION_VIEW intent from
 * the fragment. Any start failure, such as no app able to handle the URI, is logged with an empty
 * message instead of propagating.
 */
package app.privacy

import android.content.Intent
import android.net.Uri
import app.audio.util.AudioLog
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment

/**
 * 打开 URL 的包装，用于在隐私声明中点击链接后通过 ACTION_VIEW 打开链接。
 *
 * @param fragment 隐私页面 Fragment 实例，用于调用 startActivity。
 */
internal class OpenUrl(
    private val fragment: PrivacyPolicyInfoFragment,
) : (String) -> Unit {

    override fun invoke(url: String) {
        try {
            fragment.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            )
        } catch (e: Exception) {
            AudioLog.errorWithException("PrivacyPolicyInfoFragment", "", e)
        }
    }
}
