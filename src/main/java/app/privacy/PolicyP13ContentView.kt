/*
 * Writes a section body by passing its string resource to the fragment's appendLinkText, and makes
 * no typeface or spacing change here.
 */
package app.privacy

import android.widget.TextView
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment
import com.oplus.audiomonitor.R
import kotlin.jvm.internal.Lambda

class PolicyP13ContentView(val fragment: PrivacyPolicyInfoFragment) : Lambda<Unit>(1),
    Function1<TextView, Unit> {
    override fun invoke(textView: TextView) {
        fragment.appendLinkText(textView, R.string.privacy_policy_p1_3_content)
    }
}
