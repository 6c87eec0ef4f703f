package app.info

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.obvivik.efficient.phone.speedcleaner.model.PhoneInfo
import com.qb.ad.sdk.R
import com.branevan.sleepmelody.app.VApp

object BatteryInfoLoader {

    fun fillBatteryInfo(activity: Context, phoneInfo: PhoneInfo): PhoneInfo {
        val batteryStatus: String
        val batteryHealth: String
        val temperatureC: Double

        // With a null receiver this registers nothing and returns the last sticky battery
        // broadcast, or null if there has been none.
        val intent: Intent? = activity.applicationContext.registerReceiver(
            null,
            IntentFilter("android.intent.action.BATTERY_CHANGED")
        )

        // With no sticky broadcast, phoneInfo is returned untouched.
        if (intent != null) {
            // A missing extra reads as 0, which falls to the empty-string branch like any value
            // outside 1..5.
            val status = intent.getIntExtra(BatteryExtras.status(), 0)
            val appCtx = VApp.getInstance()!!.baseContext
            batteryStatus = when (status) {
                1 -> appCtx.getString(R.string.battery_status_4)
                2 -> appCtx.getString(R.string.battery_status_0)
                3 -> appCtx.getString(R.string.battery_status_1)
                4 -> appCtx.getString(R.string.battery_status_2)
                5 -> appCtx.getString(R.string.battery_status_3)
                else -> ""
            }

            // The default here is 1, so a missing health extra still maps to a string rather than
            // to empty.
            val health = intent.getIntExtra(BatteryExtras.health(), 1)
            batteryHealth = when (health) {
                1 -> appCtx.getString(R.string.battery_health_0)
                2 -> appCtx.getString(R.string.battery_health_1)
                3 -> appCtx.getString(R.string.battery_health_4)
                4 -> appCtx.getString(R.string.battery_health_2)
                5 -> appCtx.getString(R.string.battery_health_3)
                else -> ""
            }

            val batteryLevel = intent.getIntExtra(BatteryExtras.level(), 0)
            val batteryVoltage = intent.getIntExtra(BatteryExtras.voltage(), 0)
            // The platform reports temperature in tenths of a degree Celsius.
            val temperature = intent.getIntExtra(BatteryExtras.temperature(), 0).toDouble()
            val batteryTechnology = intent.getStringExtra(BatteryExtras.technology())

            // Fill PhoneInfo
            phoneInfo.healthStatus = batteryHealth
            phoneInfo.batteryQuantity = batteryLevel.toString() + BatteryUnits.quantityUnit()
            // Shows 0 plus the unit when the reflective read fails.
            phoneInfo.totalCapacity = readBatteryCapacity(activity).toString() + BatteryUnits.capacityUnit()
            phoneInfo.voltage = batteryVoltage.toString() + BatteryUnits.voltageUnit()
            // For example, 287 becomes 28.7.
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
     * Returns 0 when either reflective step throws, and truncates the average, so 3999.9 becomes
     * 3999.
     */
    private fun readBatteryCapacity(context: Context): Int {
        // A failed construction leaves this null. The instance-method invoke below then throws on
        // the null receiver, and that exception is caught.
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
            average = Class.forName(ReflectionNames.profileClassName())
                .getMethod(ReflectionNames.averageMethodName(), String::class.java)
                .invoke(powerProfile, ReflectionNames.averageArgument()) as Double
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return average.toInt()
    }
}
