/*
 * Reads the current battery state from the sticky battery-changed broadcast and writes it into the
 * PhoneInfo the caller passes in, which is also returned. Status and health codes become localized
 * strings through VApp's base context, numbers get units from BatteryUnits, and
 * readBatteryCapacity reaches a class and method named by ReflectionNames through reflection.
 */
package app.info

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.obvivik.efficient.phone.speedcleaner.model.PhoneInfo
import com.qb.ad.sdk.R
import com.branevan.sleepmelody.app.VApp

object BatteryInfoLoader {

    /**
     * Changes and returns the same phoneInfo object; when no battery intent is available, every
     * field keeps its old value.
     */
    fun fillBatteryInfo(activity: Context, phoneInfo: PhoneInfo): PhoneInfo {
        val batteryStatus: String
        val batteryHealth: String
        val temperatureC: Double

        // Registering a null receiver only fetches the last sticky ACTION_BATTERY_CHANGED intent,
        // so nothing has to be unregistered afterwards.
        val intent: Intent? = activity.applicationContext.registerReceiver(
            null,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        )

        if (intent != null) {
            // A missing extra reads as 0, which falls to the empty-string branch like any value
            // not listed.
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)
            val appCtx = VApp.getInstance()!!.baseContext
            batteryStatus = when (status) {
                BatteryManager.BATTERY_STATUS_UNKNOWN -> appCtx.getString(R.string.battery_status_4)
                BatteryManager.BATTERY_STATUS_CHARGING -> appCtx.getString(R.string.battery_status_0)
                BatteryManager.BATTERY_STATUS_DISCHARGING -> appCtx.getString(R.string.battery_status_1)
                BatteryManager.BATTERY_STATUS_NOT_CHARGING -> appCtx.getString(R.string.battery_status_2)
                BatteryManager.BATTERY_STATUS_FULL -> appCtx.getString(R.string.battery_status_3)
                else -> ""
            }

            // The default here is BATTERY_HEALTH_UNKNOWN, so a missing health extra still maps to a
            // string rather than to empty.
            val health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)
            batteryHealth = when (health) {
                BatteryManager.BATTERY_HEALTH_UNKNOWN -> appCtx.getString(R.string.battery_health_0)
                BatteryManager.BATTERY_HEALTH_GOOD -> appCtx.getString(R.string.battery_health_1)
                BatteryManager.BATTERY_HEALTH_OVERHEAT -> appCtx.getString(R.string.battery_health_4)
                BatteryManager.BATTERY_HEALTH_DEAD -> appCtx.getString(R.string.battery_health_2)
                BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> appCtx.getString(R.string.battery_health_3)
                else -> ""
            }

            // Level and voltage are used as the raw integers from the intent, and a missing extra
            // gives 0.
            val batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            val batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
            // The extra is in tenths of a degree Celsius and is divided by 10 below; for example
            // 312 becomes 31.2.
            val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0).toDouble()
            val batteryTechnology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)

            // Fill PhoneInfo
            phoneInfo.healthStatus = batteryHealth
            phoneInfo.batteryQuantity = batteryLevel.toString() + BatteryUnits.quantityUnit()
            // Capacity comes from reflection and is truncated to Int, and it reads 0 whenever
            // either reflective step throws.
            phoneInfo.totalCapacity = readBatteryCapacity(activity).toString() + BatteryUnits.capacityUnit()
            phoneInfo.voltage = batteryVoltage.toString() + BatteryUnits.voltageUnit()
            temperatureC = temperature / 10.0
            phoneInfo.temperature = temperatureC.toString() + BatteryUnits.temperatureUnit()
            phoneInfo.batteryStatus = batteryStatus
            phoneInfo.batteryTechnology = batteryTechnology
            phoneInfo.batteryTemperature = temperatureC
            phoneInfo.batteryQuantityInt = batteryLevel
        }

        return phoneInfo
    }

    /**
     * Creates an instance of the reflected class with the given Context, then calls its named
     * method with a String argument and truncates the Double result. A failure in either step is
     * printed and leaves average at 0.0, so a result of 3000.5 gives 3000 and an error gives 0.
     */
    private fun readBatteryCapacity(context: Context): Int {
        val powerProfile = try {
            Class.forName(ReflectionNames.profileClassName())
                .getConstructor(Context::class.java)
                .newInstance(context)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        var average = 0.0
        try {
            // The class is looked up again rather than taken from powerProfile, so this step still
            // runs when construction failed and powerProfile is null.
            average = Class.forName(ReflectionNames.profileClassName())
                .getMethod(ReflectionNames.averageMethodName(), String::class.java)
                .invoke(powerProfile, ReflectionNames.averageArgument()) as Double
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return average.toInt()
    }
}
