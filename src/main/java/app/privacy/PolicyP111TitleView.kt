/*
 * Writes a section title by passing its string resource to the fragment's appendFormatted, leaving
 * the TextView's typeface and spacing untouched.
 */
package app.privacy

import android.widget.TextView
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment
import com.oplus.audiomonitor.R
import kotlin.jvm.internal.Lambda

class PolicyP111TitleView(val fragment: PrivacyPolicyInfoFragment) : Lambda<Unit>(1),
    Function1<TextView, Unit> {
    override fun invoke(textView: TextView) {
        fragment.appendFormatted(textView, R.string.privacy_policy_p1_1_1_title)
    }
}
