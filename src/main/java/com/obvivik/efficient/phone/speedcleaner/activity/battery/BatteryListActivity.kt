/*
 * Battery saver's app list. It shows the last hot-app scan, then stores the apps left selected in
 * HotAppHelper.appsToOptimize before opening BatteryOptActivity.
 */
package com.obvivik.efficient.phone.speedcleaner.activity.battery

import com.obvivik.efficient.phone.speedcleaner.activity.common.HotAppListActivity
import com.obvivik.efficient.phone.speedcleaner.helper.HotAppHelper
import common.utils.utilcode.util.ActivityUtils

class BatteryListActivity : HotAppListActivity() {
    override val packages: List<String>
        get() = HotAppHelper.hotApps

    override val actionText = "Optimize"

    override fun openNext(chosen: List<String>) {
        HotAppHelper.appsToOptimize = chosen
        ActivityUtils.startActivity(this, BatteryOptActivity::class.java)
    }
}
