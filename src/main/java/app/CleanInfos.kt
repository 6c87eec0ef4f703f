package app

import com.obvivik.efficient.phone.speedcleaner.model.CleanInfo

// Order in which the junk is shown: largest first.
fun List<CleanInfo>.toDisplayList(): List<CleanInfo> = sortedByDescending { it.size }
