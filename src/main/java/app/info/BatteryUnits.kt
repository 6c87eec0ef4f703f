/*
 * Unit labels for battery charge, capacity, voltage and temperature readings.
 */
package app.info

object BatteryUnits {
    fun quantityUnit(): String = "%"
    fun capacityUnit(): String = "mAh"
    fun voltageUnit(): String = "mV"
    fun temperatureUnit(): String = "°C"
}
