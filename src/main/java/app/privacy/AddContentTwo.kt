/*
 * A stateless function object that, given a TextView, appends the second-paragraph string resource
 * to it through the fragment's appendLinkText helper.
 */
package app.privacy

import android.widget.TextView
import com.oplus.audiomonitor.R
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment

/**
 * 第二段内容添加器。
 *
 * @param fragment 隐私页面 Fragment 实例。
 */
internal class AddContentTwo(
    private val fragment: PrivacyPolicyInfoFragment
) : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        fragment.appendLinkText(textView, R.string.privacy_policy_content_2)
    }
}
