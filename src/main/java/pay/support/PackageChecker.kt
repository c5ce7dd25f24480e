/*
 * Reports whether an app is installed. A successful application-info lookup answers true. Only
 * when that lookup throws does it fall back to a package lookup, which also needs at least one
 * declared activity.
 */
package pay.support

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

class PackageChecker {

    companion object {
        fun isInstalled(context: Context, packageName: String?): Boolean {
            val packageManager = context.packageManager
            var packageInfo: PackageInfo? = null
            try {
                // A null packageName throws here through !!, before any lookup runs.
                context.packageManager.getApplicationInfo(packageName!!,
                    PackageManager.GET_UNINSTALLED_PACKAGES)
            } catch (e: PackageManager.NameNotFoundException) {
                try {
                    packageInfo = packageManager.getPackageInfo(packageName!!, PackageManager.GET_ACTIVITIES)
                    if (packageInfo == null) return false
                    val activities = packageInfo.activities
                    if (activities.isNullOrEmpty()) {
                        return false
                    }
                } catch (e1: PackageManager.NameNotFoundException) {
                    return false
                }
            }
            // Reached when the first lookup succeeds or the fallback found activities.
            return true
        }
    }

}
