package app.info

import android.content.Intent
import android.os.BatteryManager
import com.obvivik.efficient.phone.speedcleaner.model.PhoneInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BatteryInfoLoaderTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun fillsFromTheStickyBatteryBroadcast() {
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
            .putExtra(BatteryManager.EXTRA_LEVEL, 76)
            .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 287)
            .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"))
        val info = BatteryInfoLoader.fillBatteryInfo(app, PhoneInfo())
        assertEquals("Charging", info.batteryStatus)
        assertEquals("Overheat", info.healthStatus)
        assertEquals("76%", info.batteryQuantity)
        assertEquals(76, info.batteryQuantityInt)
        assertEquals("4200mV", info.voltage)
        assertEquals("28.7°C", info.temperature)
        assertEquals(28.7, info.batteryTemperature, 1e-9)
        assertEquals("Li-ion", info.batteryTechnology)
        assertTrue(info.totalCapacity, info.totalCapacity.matches(Regex("\\d+mAh")))
    }

    @Test
    fun statusAndHealthMapping() {
        val expected = listOf(
            Triple(1, 4, "Unknown" to "Dead"),
            Triple(3, 5, "Discharging" to "Over voltage"),
            Triple(4, 1, "Not charging" to "Unknown"),
            Triple(5, 2, "Full" to "Good"),
            Triple(9, 9, "" to "")
        )
        for ((status, health, texts) in expected) {
            app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_HEALTH, health))
            val info = BatteryInfoLoader.fillBatteryInfo(app, PhoneInfo())
            assertEquals(texts, info.batteryStatus to info.healthStatus)
        }
    }

    @Test
    fun noBroadcastLeavesPhoneInfoUntouched() {
        val info = BatteryInfoLoader.fillBatteryInfo(app, PhoneInfo())
        assertEquals("", info.batteryStatus)
        assertEquals("", info.voltage)
        assertNull(info.batteryTechnology)
        assertEquals(0, info.batteryQuantityInt)
    }
}
