package com.obvivik.efficient.phone.speedcleaner.model

// Travels as the Serializable extra "fun".
enum class HomeFun {
    Clean, Boosts, Cpu, Battery, Antivirus
}
