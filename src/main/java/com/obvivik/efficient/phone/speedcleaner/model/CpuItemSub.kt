package com.obvivik.efficient.phone.speedcleaner.model

class CpuItemSub(val pkg: String, var isSelected: Boolean)
