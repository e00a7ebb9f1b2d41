/*
 * Follows the same steps as the first-address view: it scales the TextView's line spacing by 8f,
 * then appends a second address string resource through appendLinkText.
 */
package app.privacy

import android.widget.TextView
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment
import com.oplus.audiomonitor.R
import kotlin.jvm.internal.Lambda

class PolicyAddressOppoRightView(val fragment: PrivacyPolicyInfoFragment) : Lambda<Unit>(1),
    Function1<TextView, Unit> {
    override fun invoke(textView: TextView) {
        fragment.setLineSpacingScaled(textView, 8f)
        fragment.appendLinkText(textView, R.string.privacy_policy_address_oppo_v2)
    }
}
