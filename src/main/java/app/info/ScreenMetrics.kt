/*
 * Gives the screen width in pixels, from the context's display metrics.
 */
package app.info

import android.content.Context

object ScreenMetrics {
    fun getScreenWidth(ctx: Context): Int = ctx.resources.displayMetrics.widthPixels
}
