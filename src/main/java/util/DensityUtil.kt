package util

import android.content.Context
import app.DisplayUtils

class DensityUtil private constructor() {

    fun dpToPx(ctx: Context, dp: Float): Int = DisplayUtils.dpToPx(ctx, dp)

    companion object {
        val helper = DensityUtil()
    }
}
