package app.info

// The framework's power profile, read by reflection for the battery capacity.
object ReflectionNames {
    fun profileClassName(): String = "com.android.internal.os.PowerProfile"
    fun averageMethodName(): String = "getAveragePower"
    fun averageArgument(): String = "battery.capacity"
}
