/*
 * Writes a top-level section heading: the medium typeface is applied before the title resource is
 * appended through the fragment's appendFormatted.
 */
package app.privacy

import android.widget.TextView
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment
import com.oplus.audiomonitor.R
import kotlin.jvm.internal.Lambda

class PolicyP2TitleView(val fragment: PrivacyPolicyInfoFragment) : Lambda<Unit>(1),
    Function1<TextView, Unit> {
    override fun invoke(textView: TextView) {
        fragment.applyMediumTypeface(textView)
        fragment.appendFormatted(textView, R.string.privacy_policy_p2_title)
    }
}
