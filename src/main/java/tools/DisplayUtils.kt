package tools

import android.content.Context

object DisplayUtils {
    fun dp2px(ctx: Context, dp: Float): Int = app.DisplayUtils.dpToPx(ctx, dp)
}
