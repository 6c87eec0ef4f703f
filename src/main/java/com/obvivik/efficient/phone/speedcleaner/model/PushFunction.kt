package com.obvivik.efficient.phone.speedcleaner.model

// Travels as the Serializable extra "function".
enum class PushFunction {
    Clean, Boost, CPU, Flashlight, Camera, AlarmClock, Calendar, WIFI, Browser, Data, Bluetooth, Screenshot, More
}
