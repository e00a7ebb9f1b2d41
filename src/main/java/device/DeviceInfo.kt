/*
 * Captures the package name and version code once, at construction, using the application context
 * when there is one.
 */
package device

import android.content.Context
import android.content.pm.PackageManager

/**
 * The app's own package name and version code.
 */
class DeviceInfo(context: Context) {
    val context: Context = context.applicationContext ?: context

    val packageName: String = this.context.packageName

    val versionCode: Int = try {
        // The long version code is truncated to Int, and a package that cannot be found gives 0.
        this.context.packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }

    companion object {
        const val TAG = "DeviceInfo"
    }
}
