package app.info

import android.content.Context
import app.DisplayUtils

object DensityUtils {
    fun dpToPx(ctx: Context, dp: Float): Int = DisplayUtils.dpToPx(ctx, dp)
}
