/*
 * A no-argument function bound to one fragment and one TextView. On invoke, it appends the second
 * part six paragraph and passes OpenUrl as the click handler, so clicked links open through an
 * ACTION_VIEW intent. AddPartSixContent calls it after adding its newline.
 */
package app.privacy

import android.widget.TextView
import com.oplus.audiomonitor.R
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment

/**
 * 添加第六部分第二段带链接内容的辅助封装。
 *
 * @param fragment 隐私页面 Fragment 实例。
 * @param textView 将要修改的目标文本视图。
 */
internal class AddPartSixLink(
    private val fragment: PrivacyPolicyInfoFragment,
    private val textView: TextView,
) : () -> Unit {

    override fun invoke() {
        fragment.appendLinkText(
            textView,
            R.string.privacy_policy_p6_content_2_oppo,
            onClick = OpenUrl(fragment)
        )
    }
}
