/*
 * Scans installed apps' external cache folders, empties them and keeps a running total of bytes
 * marked as cleaned. takeCleanInfos gives one entry per non-empty folder and cleanAll deletes
 * their contents. markCleaned adds sizes to the total, getCleanedSize reads it and reset zeroes
 * it, each as a separate call.
 */
package com.obvivik.efficient.phone.speedcleaner.helper

import android.content.Context
import android.os.Environment
import com.branevan.sleepmelody.app.VApp
import com.obvivik.efficient.phone.speedcleaner.model.CleanInfo
import common.utils.utilcode.util.AppUtils
import java.io.File

object CleanHelper {
    private var cleanedSize = 0L

    /**
     * Runs on a background thread: one CleanInfo per installed app whose external cache folder,
     * Android/data/<package>/cache, holds files.
     */
    fun takeCleanInfos(): ArrayList<CleanInfo> {
        val infos = ArrayList<CleanInfo>()
        val root = Environment.getExternalStorageDirectory()
        for (pkg in VApp.getAppContext().packageManager.getInstalledPackages(0)) {
            val dir = File(root, "Android/data/${pkg.packageName}/cache")
            // A missing folder yields no files and is skipped. Files in subfolders are counted
            // too.
            val files = dir.walkTopDown().filter { it.isFile }.toList()
            if (files.isEmpty()) continue
            // The size is the sum of the bytes of all files found; for example, files of 1000 and
            // 500 bytes give 1500.
            infos.add(CleanInfo(pkg.packageName, dir, files.sumOf { it.length() }, AppUtils.getAppIcon(pkg.packageName)))
        }
        return infos
    }

    fun markCleaned(infos: List<CleanInfo>) {
        // Passing the same list twice adds its sizes twice.
        infos.forEach { cleanedSize += it.size }
    }

    // Deletes everything below each cache folder; the folder itself stays.
    fun cleanAll(ctx: Context, infos: List<CleanInfo>) {
        infos.forEach { info -> info.dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    fun getCleanedSize(): Long = cleanedSize

    fun reset() {
        cleanedSize = 0L
    }
}
