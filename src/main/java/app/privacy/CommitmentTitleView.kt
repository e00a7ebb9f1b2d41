package app.privacy

import android.view.Gravity
import android.widget.TextView
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment
import com.oplus.audiomonitor.R
import kotlin.jvm.internal.Lambda

class CommitmentTitleView(val fragment: PrivacyPolicyInfoFragment) : Lambda<Unit>(1),
    Function1<TextView, Unit> {
    override fun invoke(textView: TextView) {
        // The heading is centred; its 16f text size is set before appending.
        textView.gravity = Gravity.CENTER
        fragment.applyMediumTypeface(textView)
        textView.textSize = 16f
        fragment.appendFormatted(textView, R.string.commitment_privacy_v2)
    }
}
