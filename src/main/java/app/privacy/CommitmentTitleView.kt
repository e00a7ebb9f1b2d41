package app.privacy

import android.widget.TextView
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment
import com.oplus.audiomonitor.R
import kotlin.jvm.internal.Lambda

class CommitmentTitleView(val fragment: PrivacyPolicyInfoFragment) : Lambda<Unit>(1),
    Function1<TextView, Unit> {
    override fun invoke(textView: TextView) {
        val textView2 = textView
        // 17 is Gravity.CENTER, so the heading is centred; its 16f text size is set before
        // appending.
        textView2.gravity = 17
        fragment.applyMediumTypeface(textView2)
        textView2.textSize = 16f
        fragment.appendFormatted(textView2, R.string.commitment_privacy_v2)
    }
}
