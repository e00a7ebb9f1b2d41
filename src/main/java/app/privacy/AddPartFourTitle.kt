/*
 * Given a TextView, it applies the fragment's medium typeface to the view first, then appends the
 * part four title resource through appendFormatted rather than appendLinkText.
 */
package app.privacy

import android.widget.TextView
import com.oplus.audiomonitor.R
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment

/**
 * 添加第四部分标题的包装类。
 *
 * @param fragment 隐私页面 Fragment 实例。
 */
internal class AddPartFourTitle(
    private val fragment: PrivacyPolicyInfoFragment,
) : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        fragment.applyMediumTypeface(textView)
        fragment.appendFormatted(textView, R.string.privacy_policy_p4_title)
    }
}
