/*
 * Home screen. Three buttons open the cleaner, the CPU cooler and the battery saver, and a switch
 * turns push notifications on or off, keeping its state in SleepMelodyPrefs.
 */
package com.obvivik.efficient.phone.speedcleaner.activity.main

import android.os.Bundle
import android.view.View
import android.widget.Switch
import com.obvivik.efficient.phone.speedcleaner.R
import com.obvivik.efficient.phone.speedcleaner.activity.battery.BatteryMainActivity
import com.obvivik.efficient.phone.speedcleaner.activity.clean.CleanResultActivity
import com.obvivik.efficient.phone.speedcleaner.activity.cpu.CpuMainActivity
import com.obvivik.efficient.phone.speedcleaner.helper.PushNotifier
import com.lavcdcpfpf.sleepmelody.base.BaseActivity
import com.branevan.sleepmelody.app.SleepMelodyPrefs
import common.utils.utilcode.util.ActivityUtils

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val pushSwitch = findViewById<Switch>(R.id.pushSwitch)
        // The stored state is shown before the listener is set, so opening the screen sends nothing.
        pushSwitch.isChecked = SleepMelodyPrefs.isSwitchPushOn()
        pushSwitch.setOnCheckedChangeListener { _, isChecked -> switchPush(isChecked) }
    }

    // 状态栏推送开关
    private fun switchPush(on: Boolean) {
        // The choice is stored before anything is sent or cancelled, so the next onCreate shows
        // the switch in this state.
        SleepMelodyPrefs.setSwitchPush(on)
        if (on) {
            // Turning the switch on sends PushNotifier's selected push infos at once.
            PushNotifier.sendPushNotifications(this, PushNotifier.getSelectedPushInfos())
        } else {
            // Turning the switch off calls cancelNotification twice, with 8 and then with 32.
            PushNotifier.cancelNotification(this, 8)
            PushNotifier.cancelNotification(this, 32)
        }
    }

    /**
     * This method is public and takes a View, the shape a layout onClick handler needs; ids other
     * than the three buttons are ignored.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.cleanBtn -> ActivityUtils.startActivity(this, CleanResultActivity::class.java)
            R.id.cpuBtn -> ActivityUtils.startActivity(this, CpuMainActivity::class.java)
            R.id.batteryBtn -> ActivityUtils.startActivity(this, BatteryMainActivity::class.java)
        }
    }
}
