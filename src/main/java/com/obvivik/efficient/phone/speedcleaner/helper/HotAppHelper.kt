package com.obvivik.efficient.phone.speedcleaner.helper

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import com.branevan.sleepmelody.app.VApp

/**
 * Finds the running user apps. The installed user apps are read once (load, on a background
 * thread); each scan then records the most important process importance of every running one.
 */
object HotAppHelper {
    private var userApps: Set<String>? = null
    @Volatile
    private var importances: Map<String, Int> = emptyMap()
    private var hot: List<String> = emptyList()

    /** The last scan's result, shown by the list screen. */
    val hotApps: List<String>
        get() = hot

    /** The apps chosen on BatteryListActivity, stepped through by BatteryOptActivity. */
    var appsToOptimize: List<String> = emptyList()

    fun isLoaded(): Boolean = userApps != null

    fun load() {
        val ctx = VApp.getAppContext()
        userApps = ctx.packageManager.getInstalledApplications(0)
            .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != ctx.packageName }
            .map { it.packageName }.toSet()
    }

    fun findHotApps(ctx: Context): List<String> {
        val apps = userApps ?: emptySet()
        val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val found = LinkedHashMap<String, Int>()
        for (process in am.runningAppProcesses ?: emptyList()) {
            for (pkg in process.pkgList ?: emptyArray()) {
                if (pkg in apps) found[pkg] = minOf(found[pkg] ?: Int.MAX_VALUE, process.importance)
            }
        }
        importances = found
        return found.keys.toList()
    }

    fun setHotApps(list: List<String>) {
        hot = list
    }

    /** Foreground or visible (importance at IMPORTANCE_VISIBLE or lower) counts as Normal. */
    fun isNormal(pkg: String): Boolean =
        (importances[pkg] ?: Int.MAX_VALUE) <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
}
