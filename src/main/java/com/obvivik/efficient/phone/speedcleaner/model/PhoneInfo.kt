package com.obvivik.efficient.phone.speedcleaner.model

class PhoneInfo {
    var healthStatus: String = ""
    var batteryQuantity: String = ""
    var totalCapacity: String = ""
    var voltage: String = ""
    var temperature: String = ""
    var batteryStatus: String = ""
    var batteryTechnology: String? = null
    var batteryTemperature: Double = 0.0
    var batteryQuantityInt: Int = 0
}
