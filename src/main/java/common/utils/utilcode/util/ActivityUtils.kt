package common.utils.utilcode.util

import android.app.Activity
import android.content.Intent

object ActivityUtils {
    fun startActivity(activity: Activity, clz: Class<*>) {
        startActivity(activity, Intent(activity, clz))
    }

    fun startActivity(activity: Activity, intent: Intent) {
        activity.startActivity(intent)
    }
}
