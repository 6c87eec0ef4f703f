package app

import android.content.Context

object DisplayUtils {
    // Rounds to the nearest pixel: 40dp at 3x density gives 120px.
    fun dpToPx(ctx: Context, dp: Float): Int =
        (dp * ctx.resources.displayMetrics.density + 0.5f).toInt()
}
