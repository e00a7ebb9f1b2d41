/*
 * Given a TextView, it applies the fragment's medium typeface to the view first, then appends the
 * part one title resource through appendFormatted rather than appendLinkText, keeping the fragment
 * as its only state.
 */
package app.privacy

import android.widget.TextView
import com.oplus.audiomonitor.R
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment

/**
 * 将第一部分标题添加到 `TextView` 的包装类。
 *
 * @param fragment 隐私页面 Fragment 实例。
 */
internal class AddPartOneTitle(
    private val fragment: PrivacyPolicyInfoFragment,
) : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        fragment.applyMediumTypeface(textView)
        fragment.appendFormatted(textView, R.string.privacy_policy_p1_title)
    }
}
