package com.obvivik.efficient.phone.speedcleaner.helper

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.AlarmClock
import android.provider.MediaStore
import android.provider.Settings
import com.obvivik.efficient.phone.speedcleaner.activity.clean.CleanResultActivity
import com.obvivik.efficient.phone.speedcleaner.activity.cpu.CpuMainActivity
import com.obvivik.efficient.phone.speedcleaner.activity.main.MainActivity
import com.obvivik.efficient.phone.speedcleaner.activity.push.ProxyActivity
import com.obvivik.efficient.phone.speedcleaner.model.PushFunction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShortcutsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun intentOf(function: PushFunction): Intent = shadowOf(PushIntents.create(function)).savedIntent

    // Runs the proxy through the toolbar's intent and checks it finishes by itself.
    private fun proxy(function: PushFunction): ProxyActivity {
        val intent = intentOf(function)
        assertEquals(ProxyActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(ProxyActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(activity.isFinishing)
        return activity
    }

    @Test
    fun eachShortcutDoesItsWork() {
        assertEquals(CleanResultActivity::class.java.name, intentOf(PushFunction.Clean).component!!.className)
        assertEquals(CpuMainActivity::class.java.name, intentOf(PushFunction.CPU).component!!.className)
        assertEquals(MainActivity::class.java.name, intentOf(PushFunction.More).component!!.className)
        val codes = PushFunction.values().map { shadowOf(PushIntents.create(it)).requestCode }.toSet()
        assertEquals(PushFunction.values().size, codes.size)

        // Camera 0 has no flash unit, camera 1 has one.
        val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val flash = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        cameras.addCamera("1", flash)
        proxy(PushFunction.Flashlight)
        assertTrue(cameras.getTorchMode("1"))
        proxy(PushFunction.Flashlight)
        assertFalse(cameras.getTorchMode("1"))

        val wifi = app.getSystemService(WifiManager::class.java)
        val wifiWas = wifi.isWifiEnabled
        proxy(PushFunction.WIFI)
        assertEquals(!wifiWas, wifi.isWifiEnabled)
        val bluetooth = BluetoothAdapter.getDefaultAdapter()
        val bluetoothWas = bluetooth.isEnabled
        proxy(PushFunction.Bluetooth)
        assertEquals(!bluetoothWas, bluetooth.isEnabled)

        for ((function, action) in listOf(
            PushFunction.Camera to MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA,
            PushFunction.AlarmClock to AlarmClock.ACTION_SHOW_ALARMS,
            PushFunction.Calendar to Intent.ACTION_VIEW,
            PushFunction.Browser to Intent.ACTION_VIEW,
            PushFunction.Data to Settings.ACTION_DATA_ROAMING_SETTINGS
        )) {
            assertEquals(action, shadowOf(proxy(function)).nextStartedActivity.action)
        }

        // No MediaProjection here: the screenshot runs as far as the capture request.
        assertEquals(512, shadowOf(proxy(PushFunction.Screenshot)).nextStartedActivityForResult.requestCode)
    }
}
