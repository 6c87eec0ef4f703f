package com.obvivik.efficient.phone.speedcleaner.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

/** The scan screen's centre picture: shows its icon. */
class CommonScanView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    var icon: Drawable?
        get() = drawable
        set(value) = setImageDrawable(value)
}
