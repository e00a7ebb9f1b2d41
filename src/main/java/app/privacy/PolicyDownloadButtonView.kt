/*
 * Fills the policy's download line: a fixed date string is parsed, reformatted for the device
 * locale, and handed to appendLinkText along with a PolicyCopyTextHandler over the same container,
 * and line spacing is scaled afterwards.
 */
package app.privacy

import android.icu.text.SimpleDateFormat
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment
import com.oplus.audiomonitor.R
import app.audio.util.AudioLog
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Lambda

class PolicyDownloadButtonView(
    val fragment: PrivacyPolicyInfoFragment,
    val container: LinearLayoutCompat
) : Lambda<Unit>(1), Function1<TextView, Unit> {
    override fun invoke(textView: TextView) {
        var date = "2024年2月27日"
        // shownDate keeps the raw string if parsing or formatting throws, since the catch only logs.
        var shownDate: String = date
        try {
            // Reformat the policy's update date for the current locale
            val inputFormat = SimpleDateFormat("yyyy年M月d日")
            val parse: Date? = inputFormat.parse(date)
            AudioLog.info("PrivacyPolicyInfoFragment", parse.toString())
            // zh-HK and zh-CN get the medium style of the default locale, zh-TW gets an explicit
            // spaced pattern, and any other locale gets the English medium style.
            date = if ("zh" == Locale.getDefault().language && "HK" == Locale.getDefault().country) {
                DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(parse)
            } else if ("zh" == Locale.getDefault().language && "TW" == Locale.getDefault().country) {
                SimpleDateFormat("yyyy 年 M 月 d 日", Locale.getDefault()).format(parse)
            } else if ("zh" == Locale.getDefault().language && "CN" == Locale.getDefault().country) {
                DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(parse)
            } else {
                DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(parse)
            }
            shownDate = date
        } catch (e: Exception) {
            // The log message is empty, so only the exception is recorded.
            AudioLog.errorWithException("PrivacyPolicyInfoFragment", "", e)
        }
        // shownDate fills both trailing arguments, and the click handler receives the container
        // whose text it gathers and saves.
        fragment.appendLinkText(
            textView, R.string.privacy_policy_download, shownDate, shownDate,
            onClick = PolicyCopyTextHandler(fragment, container)
        )
        fragment.setLineSpacingScaled(textView, 8f)
    }
}
