/*
 * Shows a drawable in an ImageView; a null drawable clears the image.
 */
package app.info

import android.graphics.drawable.Drawable
import android.widget.ImageView

object IconLoader {
    fun show(imageView: ImageView, drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
    }
}
