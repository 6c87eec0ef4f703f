/*
 * Tests the toolbar shortcuts. PushIntents.create gives a PendingIntent for each PushFunction, and
 * its saved intent opens ProxyActivity. proxy builds that activity, moves the looper on 600 ms and
 * requires it to have finished by itself. A single test covers three kinds of shortcut: the
 * flashlight, Wi-Fi and Bluetooth toggles; the system screens opened for five functions; and the
 * screenshot shortcut, which waits for a capture consent result.
 */
package com.obvivik.efficient.phone.speedcleaner.helper

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.wifi.WifiManager
import android.os.IBinder
import android.os.Looper
import android.provider.AlarmClock
import android.provider.MediaStore
import android.provider.Settings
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

    /**
     * savedIntent is the Intent the PendingIntent was created with, read back from its shadow.
     */
    private fun intentOf(function: PushFunction): Intent = shadowOf(PushIntents.create(function)).savedIntent

    // Runs the proxy through the toolbar's intent and checks it finishes by itself.
    private fun proxy(function: PushFunction): ProxyActivity {
        val intent = intentOf(function)
        // Every shortcut must route through ProxyActivity, and this is checked before the activity
        // is built.
        assertEquals(ProxyActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(ProxyActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(activity.isFinishing)
        return activity
    }

    @Test
    fun eachShortcutDoesItsWork() {
        // Camera 0 has no flash unit, camera 1 has one.
        val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val flash = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        cameras.addCamera("1", flash)
        // Two runs toggle the torch of camera 1 on and then off, and camera 1 is the only camera
        // whose torch state is read.
        proxy(PushFunction.Flashlight)
        assertTrue(cameras.getTorchMode("1"))
        proxy(PushFunction.Flashlight)
        assertFalse(cameras.getTorchMode("1"))

        val wifi = app.getSystemService(WifiManager::class.java)
        // The result is compared with the starting state rather than a fixed value, so the check
        // holds whichever way the shadow starts. Bluetooth below is checked the same way.
        val wifiWas = wifi.isWifiEnabled
        proxy(PushFunction.WIFI)
        assertEquals(!wifiWas, wifi.isWifiEnabled)
        val bluetooth = BluetoothAdapter.getDefaultAdapter()
        val bluetoothWas = bluetooth.isEnabled
        proxy(PushFunction.Bluetooth)
        assertEquals(!bluetoothWas, bluetooth.isEnabled)

        // Each of these opens a system screen, and only the action of the started intent is
        // checked. Calendar and Browser both use ACTION_VIEW.
        for ((function, action) in listOf(
            PushFunction.Camera to MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA,
            PushFunction.AlarmClock to AlarmClock.ACTION_SHOW_ALARMS,
            PushFunction.Calendar to Intent.ACTION_VIEW,
            PushFunction.Browser to Intent.ACTION_VIEW,
            PushFunction.Data to Settings.ACTION_DATA_ROAMING_SETTINGS
        )) {
            assertEquals(action, shadowOf(proxy(function)).nextStartedActivity.action)
        }

        // The screenshot stays open for the capture consent: a cancel closes it; a grant closes it
        // and hands the consent to ScreenshotHelper, which asks it for the projection token.
        var asked = false
        // The consent Intent records any call to getIBinderExtra and returns null, so the test can
        // tell whether the token was asked for.
        val consent = object : Intent() {
            override fun getIBinderExtra(name: String?): IBinder? = null.also { asked = true }
        }
        // The cancel comes first, so asked stays false through it and turns true only on the
        // grant.
        for (answer in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            val shot = Robolectric.buildActivity(ProxyActivity::class.java, intentOf(PushFunction.Screenshot)).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            // After 600 ms the screenshot proxy is still open because it is waiting for the
            // consent result.
            assertFalse(shot.isFinishing)
            val request = shadowOf(shot).nextStartedActivityForResult
            // The consent request is expected under request code 512.
            assertEquals(512, request.requestCode)
            // The answer is delivered with consent as the result data.
            shadowOf(shot).receiveResult(request.intent, answer, consent)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            assertTrue(shot.isFinishing)
            assertEquals(answer == Activity.RESULT_OK, asked)
        }
    }
}
