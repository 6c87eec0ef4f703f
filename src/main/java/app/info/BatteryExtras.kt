package app.info

import android.os.BatteryManager

// Extra keys of the sticky ACTION_BATTERY_CHANGED broadcast.
object BatteryExtras {
    fun status(): String = BatteryManager.EXTRA_STATUS
    fun health(): String = BatteryManager.EXTRA_HEALTH
    fun level(): String = BatteryManager.EXTRA_LEVEL
    fun voltage(): String = BatteryManager.EXTRA_VOLTAGE
    fun temperature(): String = BatteryManager.EXTRA_TEMPERATURE
    fun technology(): String = BatteryManager.EXTRA_TECHNOLOGY
}
