/*
 * Runs one quick action chosen from a notification and then closes itself. The launching Intent
 * carries a PushFunction under "function". The status bar is collapsed first, then the value is
 * sent to a launcher, a toggle or a screen-capture request. After every function except
 * Screenshot, a finish runs 500 ms later. Screenshot waits for the capture consent answer in
 * onActivityResult, which hands granted data to ScreenshotHelper.
 */
package com.obvivik.efficient.phone.speedcleaner.activity.push

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.AlarmClock
import android.provider.CalendarContract
import android.provider.MediaStore
import android.provider.Settings
import com.obvivik.efficient.phone.speedcleaner.helper.FlashlightHelper
import com.obvivik.efficient.phone.speedcleaner.model.PushFunction
import com.obvivik.efficient.phone.speedcleaner.screenshot.ScreenshotHelper
import com.lavcdcpfpf.sleepmelody.base.BaseActivity
import com.qb.ad.sdk.R
import com.branevan.sleepmelody.app.DebugLog
import java.lang.reflect.Method
import common.utils.utilcode.util.ThreadUtils
import common.utils.utilcode.util.ToastUtils

class ProxyActivity : BaseActivity() {
    private val tag = ProxyActivity::class.java.simpleName
    /**
     * Links the consent request in captureScreenshot to the check in onActivityResult; results
     * with any other code are ignored.
     */
    private val screenCaptureRequestCode = 512

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A transparent background means the proxy shows no screen of its own while the action
        // runs and the delayed finish is pending.
        window.decorView.setBackgroundResource(android.R.color.transparent)
        DebugLog.print(tag, "onCreate")
        handleLaunchIntent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any answer to the capture request closes the proxy; only a granted one takes the shot.
        if (requestCode == screenCaptureRequestCode) {
            finish()
            if (resultCode == Activity.RESULT_OK && data != null) {
                DebugLog.print("ABCCC", "start screenShortCut")
                showScreenshotShortcut(data)
            }
        }
    }

    /**
     * Below Lollipop a toast is shown and the proxy finishes at once, because handleLaunchIntent
     * schedules no finish for Screenshot. Otherwise the system consent screen opens and its answer
     * returns to onActivityResult with code 512.
     */
    private fun captureScreenshot() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ToastUtils.showShort(getString(R.string.function_error))
            finish()
        } else {
            val projectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            startActivityForResult(projectionManager.createScreenCaptureIntent(), screenCaptureRequestCode)
        }
    }

    /**
     * Runs on the UI thread 500 ms later, after onActivityResult has already called finish(), and
     * passes the consent data to the helper unchanged.
     */
    private fun showScreenshotShortcut(data: Intent) {
        ThreadUtils.runOnUiThreadDelayed(Runnable { ScreenshotHelper.showShortcut(this@ProxyActivity, data) }, 500)
    }

    private fun collapseStatusBar(context: Context) {
        try {
            // The status bar service is not public API, so it is collapsed by reflection
            val statusBarManager = context.getSystemService("statusbar")!!

            // Up to Jelly Bean the method is named collapse, later collapsePanels. Any failure is
            // printed and swallowed, so the chosen function still runs.
            val collapse: Method = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                statusBarManager.javaClass.getMethod("collapse")
            } else {
                statusBarManager.javaClass.getMethod("collapsePanels")
            }
            collapse.isAccessible = true
            collapse.invoke(statusBarManager)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun handleLaunchIntent() {
        // The launching Intent must carry a PushFunction under "function"; the cast accepts no
        // other value.
        val func = intent.getSerializableExtra("function") as PushFunction
        applyFunction(func)
        // The finish is scheduled after every function but Screenshot, so the proxy leaves no
        // screen of its own behind once the target app or toggle has been handled. Screenshot
        // stays open for the capture consent's answer, which finishes it in onActivityResult.
        if (func !== PushFunction.Screenshot) {
            finishDelayed()
        }
    }

    private fun finishDelayed() {
        ThreadUtils.runOnUiThreadDelayed(Runnable { finish() }, 500)
    }

    /**
     * Compares by identity. Functions not listed here, such as Clean, Boost, CPU and More, only
     * get the status bar collapsed before the delayed finish.
     */
    private fun applyFunction(function: PushFunction) {
        DebugLog.print(tag, "applyFunction, $function")
        collapseStatusBar(this)
        if (function === PushFunction.Screenshot) {
            captureScreenshot()
        } else if (function === PushFunction.Flashlight) {
            FlashlightHelper.getInstance(this).toggle()
        } else if (function === PushFunction.Camera) {
            openCamera()
        } else if (function === PushFunction.AlarmClock) {
            openAlarmClock()
        } else if (function === PushFunction.Calendar) {
            openCalendar()
        } else if (function === PushFunction.WIFI) {
            toggleWifi()
        } else if (function === PushFunction.Browser) {
            openBrowser()
        } else if (function === PushFunction.Data) {
            openDataRoamingSettings()
        } else if (function === PushFunction.Bluetooth) {
            toggleBluetooth()
        }
    }

    private fun openCamera() {
        val intent = Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
        // A new task lets the camera outlive this proxy once the delayed finish runs.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun openAlarmClock() {
        // From KitKat the alarm list is shown; older versions open the set-alarm screen instead.
        val intent: Intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent(AlarmClock.ACTION_SHOW_ALARMS)
        } else {
            Intent(AlarmClock.ACTION_SET_ALARM)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun openCalendar() {
        val builder = CalendarContract.CONTENT_URI.buildUpon()
        builder.appendPath("time")
        ContentUris.appendId(builder, System.currentTimeMillis())
        val intent = Intent(Intent.ACTION_VIEW).setData(builder.build())
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun toggleWifi() {
        val manager =
            applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Flips the current state: enabled becomes disabled and the reverse.
        if (manager.isWifiEnabled) {
            manager.isWifiEnabled = false
        } else {
            manager.isWifiEnabled = true
        }
    }

    private fun openBrowser() {
        val uri = Uri.parse("https://www.google.com/")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun openDataRoamingSettings() {
        val intent = Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun toggleBluetooth() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Flips the default adapter's state the same way toggleWifi flips Wi-Fi.
        if (!adapter.isEnabled) {
            adapter.enable()
        } else adapter.disable()
    }
}
