package common.utils.utilcode.util

import android.app.Activity
import android.content.Intent

// Short names for ActivityUtils.
object d {
    fun a(activity: Activity, clz: Class<*>) = ActivityUtils.startActivity(activity, clz)

    fun a(activity: Activity, intent: Intent) = ActivityUtils.startActivity(activity, intent)
}
