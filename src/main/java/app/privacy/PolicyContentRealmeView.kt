/*
 * Fills one policy paragraph by passing a single content string resource to the fragment's
 * appendLinkText, with no extra styling of the TextView.
 */
package app.privacy

import android.widget.TextView
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment
import com.oplus.audiomonitor.R
import kotlin.jvm.internal.Lambda

class PolicyContentRealmeView(val fragment: PrivacyPolicyInfoFragment) : Lambda<Unit>(1),
    Function1<TextView, Unit> {
    override fun invoke(textView: TextView) {
        fragment.appendLinkText(textView, R.string.privacy_policy_content_1_realme_v2_new)
    }
}
