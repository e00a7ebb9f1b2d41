/*
 * Reports whether TalkBack is both listed as an enabled accessibility service and active with
 * touch exploration. The secure setting of enabled services is split on colons into component
 * names, and each package is compared with the TalkBack package. Only on a match is the
 * AccessibilityManager asked for its enabled and touch-exploration flags.
 */
package accessibility;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 判断当前是否开启了获取焦点TalkBack功能。
 */
public final class TalkBackDetector {

    /**
     * Shared splitter reused by every call; setString resets it to the new settings string before
     * each scan.
     */
    public static final TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

    public static boolean isTalkBackEnabled(final Context context) {
        // 如果是服务没开启，则直接返回false
        final String enabledServices = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        final Set<ComponentName> enabledServicesSet;
        // A null setting leaves the set empty, so the method returns false without consulting the
        // AccessibilityManager.
        if (enabledServices == null) {
            enabledServicesSet = Collections.emptySet();
        } else {
            enabledServicesSet = new HashSet<>();
            colonSplitter.setString(enabledServices);
            while (colonSplitter.hasNext()) {
                final String componentNameString = colonSplitter.next();
                // unflattenFromString returns null for an entry without a slash, and such entries
                // are skipped, so "a/.X:junk" yields one component and the scan goes on.
                final ComponentName enabledService =
                        ComponentName.unflattenFromString(componentNameString);
                if (enabledService != null) {
                    enabledServicesSet.add(enabledService);
                }
            }
        }
        boolean isTalkBackEnabled = false;
        if (enabledServicesSet != null && !enabledServicesSet.isEmpty()) {
            for (ComponentName enabledService : enabledServicesSet) {
                // Only the package name is compared, so any service class from that package
                // counts.
                if (TextUtils.equals(enabledService.getPackageName(), "com.google.android.marvin.talkback")) {
                    isTalkBackEnabled = true;
                    break;
                }
            }
        }
        if (!isTalkBackEnabled) {
            return false;
        }

        // 有可能服务开启了，但是又关闭了getFocus功能，所以也要再判断一下。
        final AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A missing manager service counts as disabled.
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

}
