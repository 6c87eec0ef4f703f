package com.obvivik.efficient.phone.speedcleaner.helper

import android.content.Context

/** The CPU cooler's scan: HotAppHelper's scan and rule, with a saved list of its own. */
object CpuScanHelper {
    private var hotPackages: List<String> = emptyList()

    fun isReady(): Boolean = HotAppHelper.isLoaded()

    fun prepare() = HotAppHelper.load()

    fun getProcesses(ctx: Context): List<String> = HotAppHelper.findHotApps(ctx)

    fun saveHotPackages(list: List<String>) {
        hotPackages = list
    }

    fun getHotPackages(): List<String> = hotPackages

    fun isNormal(pkg: String): Boolean = HotAppHelper.isNormal(pkg)
}
