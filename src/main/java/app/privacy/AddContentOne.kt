/*
 * A stateless function object that, given a TextView, appends the first-paragraph string resource
 * to it through the fragment's appendLinkText helper.
 */
package app.privacy

import android.widget.TextView
import com.oplus.audiomonitor.R
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment

/**
 * 添加第一段内容的小型扩展类。
 *
 * @param fragment 隐私页面实例，用于访问资源和链接处理方法。
 */
internal class AddContentOne(
    private val fragment: PrivacyPolicyInfoFragment,
) : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        fragment.appendLinkText(textView, R.string.privacy_policy_content_1_oppo_v2_new)
    }
}
