package common.utils.utilcode.util

import android.graphics.drawable.Drawable

// Short names for AppUtils.
object b {
    fun a(pkg: String): Drawable? = AppUtils.getAppIcon(pkg)

    fun b(pkg: String): String = AppUtils.getAppName(pkg)
}
