package config

import android.content.pm.PackageManager
import com.cyvanix.framework.base.BaseApplication

/**
 * The finished-level share offers Instagram when it is installed, else the system share sheet
 * ("order" share).
 */
object ShareConfig {
    private const val INSTAGRAM = "com.instagram.android"

    @JvmStatic
    fun isOrderShare(): Boolean {
        return try {
            // From Android 11 the package must be visible to this app, otherwise it reads as not
            // installed.
            BaseApplication.getContext().packageManager.getPackageInfo(INSTAGRAM, 0)
            false
        } catch (e: PackageManager.NameNotFoundException) {
            true
        }
    }
}
