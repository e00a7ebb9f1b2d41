package app.privacy

import android.widget.TextView
import com.oplus.audiomonitor.R
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment

/**
 * 添加第六部分标题。
 *
 * @param fragment 隐私页面 Fragment 实例。
 */
internal class AddPartSixTitle(
    private val fragment: PrivacyPolicyInfoFragment,
) : (TextView) -> Unit {

    /**
     * Same title pattern as part one: medium typeface, then formatted part-six title.
     */
    override fun invoke(textView: TextView) {
        fragment.applyMediumTypeface(textView)
        fragment.appendFormatted(textView, R.string.privacy_policy_p6_title)
    }
}
