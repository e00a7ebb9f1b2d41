/*
 * A stateless function object that, given a TextView, appends the part one content string resource
 * through the fragment's appendLinkText helper, with no click handler.
 */
package app.privacy

import android.widget.TextView
import com.oplus.audiomonitor.R
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment

/**
 * 添加第一部分的内容。
 *
 * @param fragment 隐私页面 Fragment 实例。
 */
internal class AddPartOneContent(
    private val fragment: PrivacyPolicyInfoFragment,
) : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        fragment.appendLinkText(textView, R.string.privacy_policy_p1_content)
    }
}
