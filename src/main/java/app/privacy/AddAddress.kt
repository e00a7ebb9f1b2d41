/*
 * Given a TextView, it sets the view's scaled line spacing to 8.0 and then appends the address
 * string resource through the fragment's link-text helper.
 */
package app.privacy

import android.widget.TextView
import com.oplus.audiomonitor.R
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment

/**
 * 添加地址文本（靠右显示）。
 *
 * @param fragment 隐私页面 Fragment 实例。
 */
internal class AddAddress(
    private val fragment: PrivacyPolicyInfoFragment,
) : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        // 先调整文本视图，再追加地址文本
        fragment.setLineSpacingScaled(textView, 8.0f)
        fragment.appendLinkText(
            textView,
            R.string.privacy_policy_address_realme
        )
    }
}
