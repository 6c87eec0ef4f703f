/*
 * CPU cooler's app list. It shows the packages last saved through CpuScanHelper.saveHotPackages.
 * After the base class stops the chosen apps' background processes, it opens CpuCoolActivity
 * without passing the chosen list.
 */
package com.obvivik.efficient.phone.speedcleaner.activity.cpu

import com.obvivik.efficient.phone.speedcleaner.activity.clean.CpuCoolActivity
import com.obvivik.efficient.phone.speedcleaner.activity.common.HotAppListActivity
import com.obvivik.efficient.phone.speedcleaner.helper.CpuScanHelper
import common.utils.utilcode.util.ActivityUtils

class CpuListActivity : HotAppListActivity() {
    override val packages: List<String>
        get() = CpuScanHelper.getHotPackages()

    override val actionText = "Cool down"

    override fun openNext(chosen: List<String>) {
        ActivityUtils.startActivity(this, CpuCoolActivity::class.java)
    }
}
