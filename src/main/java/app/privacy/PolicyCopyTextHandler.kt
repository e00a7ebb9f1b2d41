package app.privacy

import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.lifecycleScope
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Lambda

/**
 * Passed to appendLinkText by the download view as the handler for that link.
 */
class PolicyCopyTextHandler(
    val fragment: PrivacyPolicyInfoFragment,
    val container: LinearLayoutCompat
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(str: String) {
        // Collect the policy text; any non-text child becomes a paragraph break
        val stringBuffer = StringBuffer()
        for (i in 0..container.childCount) {
            val childAt = container.getChildAt(i)
            if (childAt is TextView) {
                stringBuffer.append(childAt.text)
            } else {
                stringBuffer.append("\n\n")
            }
        }
        // View text is read here on the calling thread; only the finished buffer reaches the IO
        // coroutine.
        fragment.lifecycleScope.launch(Dispatchers.IO) { SaveToDownload(fragment, container, stringBuffer).save() }
    }
}
