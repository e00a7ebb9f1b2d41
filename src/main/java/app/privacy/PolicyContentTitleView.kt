/*
 * Renders the policy content heading by applying the fragment's medium typeface to the TextView
 * first, then appending the title resource via appendFormatted.
 */
package app.privacy

import android.widget.TextView
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment
import com.oplus.audiomonitor.R
import kotlin.jvm.internal.Lambda

class PolicyContentTitleView(val fragment: PrivacyPolicyInfoFragment) : Lambda<Unit>(1),
    Function1<TextView, Unit> {
    override fun invoke(textView: TextView) {
        fragment.applyMediumTypeface(textView)
        fragment.appendFormatted(textView, R.string.privacy_policy_content_title)
    }
}
