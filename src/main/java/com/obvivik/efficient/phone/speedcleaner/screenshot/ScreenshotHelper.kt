package com.obvivik.efficient.phone.speedcleaner.screenshot

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Environment
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import common.utils.utilcode.util.ToastUtils

/**
 * Takes one screenshot through MediaProjection with the capture permission the user granted, and
 * saves it as a PNG in the app's external Pictures folder.
 */
object ScreenshotHelper {

    fun showShortcut(activity: Activity, data: Intent) {
        val context = activity.applicationContext
        val manager = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        val projection = manager.getMediaProjection(Activity.RESULT_OK, data) ?: return
        val handler = Handler(Looper.getMainLooper())
        // Android 14 and above refuse a virtual display unless a callback is registered first.
        projection.registerCallback(object : MediaProjection.Callback() {}, handler)
        val metrics = context.resources.displayMetrics
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        val reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1)
        val display = projection.createVirtualDisplay(
            "screenshot", width, height, metrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null, handler
        )
        reader.setOnImageAvailableListener({
            val image = it.acquireLatestImage() ?: return@setOnImageAvailableListener
            val plane = image.planes[0]
            // A row can be wider than the screen; the padding is cut off after the copy.
            val bitmap = Bitmap.createBitmap(plane.rowStride / plane.pixelStride, height, Bitmap.Config.ARGB_8888)
            bitmap.copyPixelsFromBuffer(plane.buffer)
            image.close()
            display.release()
            reader.close()
            projection.stop()
            val file = File(
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "screenshot_${System.currentTimeMillis()}.png"
            )
            FileOutputStream(file).use { out ->
                Bitmap.createBitmap(bitmap, 0, 0, width, height).compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            ToastUtils.showShort(file.absolutePath)
        }, handler)
    }
}
