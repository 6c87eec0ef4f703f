package util

import android.content.Context
import app.info.ScreenMetrics

class ScreenUtil private constructor() {

    fun screenWidth(ctx: Context): Int = ScreenMetrics.getScreenWidth(ctx)

    fun screenHeight(ctx: Context): Int = ctx.resources.displayMetrics.heightPixels

    companion object {
        val helper = ScreenUtil()
    }
}
