package com.obvivik.efficient.phone.speedcleaner.model

import android.graphics.drawable.Drawable
import java.io.File

/**
 * One app's junk: the app's cache folder on external storage and the bytes of all files below it.
 * The icon may be null when the app's icon cannot be read.
 */
data class CleanInfo(
    val packageName: String,
    val dir: File,
    val size: Long,
    val icon: Drawable?
)
