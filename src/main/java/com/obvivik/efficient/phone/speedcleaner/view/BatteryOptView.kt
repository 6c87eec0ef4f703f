package com.obvivik.efficient.phone.speedcleaner.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obvivik.efficient.phone.speedcleaner.R
import common.utils.utilcode.util.AppUtils

/** Shows the app being optimized (icon, name) and its place in the run ("index/total"). */
class BatteryOptView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    fun setPkg(pkg: String, index: Int, total: Int) {
        findViewById<ImageView>(R.id.icon).setImageDrawable(AppUtils.getAppIcon(pkg))
        findViewById<TextView>(R.id.name).text = AppUtils.getAppName(pkg)
        findViewById<TextView>(R.id.progress).text = "$index/$total"
    }
}
