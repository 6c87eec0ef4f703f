/*
 * Turns the torch of the first camera that reports a flash on and off, through one instance per
 * process. toggle flips torchOn and applies it, and the registered torch callback keeps torchOn in
 * step on the main thread.
 */
package com.obvivik.efficient.phone.speedcleaner.helper

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper

/**
 * Turns the torch of the first camera with a flash unit on and off.
 */
class FlashlightHelper private constructor(context: Context) {
    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private var torchOn = false

    init {
        // Follows the torch state when something else turns it on or off.
        cameraManager.registerTorchCallback(object : CameraManager.TorchCallback() {
            override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
                if (cameraId == flashCameraId()) torchOn = enabled
            }
        }, Handler(Looper.getMainLooper()))
    }

    /**
     * Looked up again on every call; gives null when no camera reports a flash.
     */
    private fun flashCameraId(): String? {
        return cameraManager.cameraIdList.firstOrNull {
            cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        }
    }

    fun toggle() {
        // With no flash camera, toggle returns at once and torchOn keeps its value.
        val cameraId = flashCameraId() ?: return
        torchOn = !torchOn
        cameraManager.setTorchMode(cameraId, torchOn)
    }

    companion object {
        private var instance: FlashlightHelper? = null

        @Synchronized
        fun getInstance(context: Context): FlashlightHelper {
            // Keeps the application context, so the instance holds no activity. @Synchronized
            // makes simultaneous first calls build only one instance.
            return instance ?: FlashlightHelper(context.applicationContext).also { instance = it }
        }
    }
}
