package com.obvivik.efficient.phone.speedcleaner.model

data class PushInfo(
    val function: PushFunction,
    val name: String,
    val icon: Int,
    val selectedIcon: Int
)
