/*
 * A click handler for a privacy link that does not read the clicked URL and picks its target by
 * which package is installed. It tries the first package, then the second, and otherwise opens the
 * app page through EnableAppUtil. For an installed and enabled package, it starts an
 * explicit-package intent with a fixed action and an integer extra. Start failures are logged, not
 * rethrown.
 */
package app.privacy

import android.content.Intent
import app.audio.util.AudioLog
import util.EnableAppUtil
import logging.ErrorLogger
import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment
import com.oplus.audiomonitor.privacypolicy.isPackageInstalled

/**
 * 打开 bootreg 隐私声明界面的封装类。
 *
 * @param fragment 隐私页面 Fragment 实例，用于启动 Intent 与错误处理。
 */
internal class OpenBootregPrivacy(
    private val fragment: PrivacyPolicyInfoFragment,
) : (String) -> Unit {

    companion object {
        private const val TAG = "PrivacyPolicyInfoFragment"
    }

    override fun invoke(url: String) {
        // With no attached activity, the click does nothing.
        val activity = fragment.activity ?: return
        if (isPackageInstalled(activity, "com.coloros.bootreg")) {
            if (EnableAppUtil.isAppEnabled(activity, "com.coloros.bootreg")) {
                val intent = Intent().apply {
                    action = "com.oplus.bootreg.activity.statementpage"
                    setPackage("com.coloros.bootreg")
                    putExtra("statement_intent_flag", 2)
                }
                // If the launch fails, for example because no activity matches, the error is only
                // logged under TAG.
                try {
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    ErrorLogger.logException("startBootregPrivacy error ", e, TAG)
                }
            } else {
                // If the first package is installed but disabled, the user is sent to the app
                // page.
                EnableAppUtil.openAppPage(activity)
            }
        } else if (isPackageInstalled(activity, "com.oplus.opusermanual")) {
            if (EnableAppUtil.isAppEnabled(activity, "com.oplus.opusermanual")) {
                val intent = Intent().apply {
                    action = "android.oem.intent.action.OP_LEGAL"
                    setPackage("com.oplus.opusermanual")
                    putExtra("op_legal_notices_type", 3)
                }
                try {
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    ErrorLogger.logException("startBootregPrivacy error ", e, TAG)
                }
            } else {
                // Unlike the first package, a disabled second package only logs a warning, and no
                // page is opened.
                AudioLog.warn(TAG, "startBootregPrivacy app not enabled")
            }
        } else {
            // If neither package is installed, it falls back to the app page.
            EnableAppUtil.openAppPage(activity)
        }
    }
}
