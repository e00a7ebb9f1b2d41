/*
 * Builds part six as two linked paragraphs in one TextView, each with its own click handler.
 */
package app.privacy

import android.widget.TextView
import com.oplus.audiomonitor.R
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment

/**
 * 添加第六部分内容：先添加带 bootreg 链接的第一段，换行后再添加第二段链接内容。
 *
 * @param fragment 隐私页面 Fragment 实例。
 */
internal class AddPartSixContent(
    private val fragment: PrivacyPolicyInfoFragment,
) : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        // Links in this first paragraph go to OpenBootregPrivacy.
        fragment.appendLinkText(
            textView,
            R.string.privacy_policy_p6_content_1,
            onClick = OpenBootregPrivacy(fragment)
        )
        // The newline keeps the second paragraph from running on after the first.
        textView.append("\n")
        // The second paragraph's links go to OpenUrl.
        AddPartSixLink(fragment, textView).invoke()
    }
}
