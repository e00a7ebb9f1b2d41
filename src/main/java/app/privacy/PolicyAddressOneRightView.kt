/*
 * Styles one policy TextView by scaling its line spacing by 8f through the fragment, then appends
 * the first address resource via appendLinkText.
 */
package app.privacy

import android.widget.TextView
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment
import com.oplus.audiomonitor.R
import kotlin.jvm.internal.Lambda

class PolicyAddressOneRightView(val fragment: PrivacyPolicyInfoFragment) : Lambda<Unit>(1),
    Function1<TextView, Unit> {
    override fun invoke(textView: TextView) {
        fragment.setLineSpacingScaled(textView, 8f)
        fragment.appendLinkText(textView, R.string.privacy_policy_address_one)
    }
}
