/*
 * Tests MainActivity. Its clean, CPU and battery buttons must open CleanResultActivity,
 * CpuMainActivity and BatteryMainActivity. Its push switch must post and cancel the toolbar
 * notifications, which are read back from the shadow NotificationManager. slots inflates a
 * notification's content view and returns the labels of its visible numbered slots.
 */
package com.obvivik.efficient.phone.speedcleaner.activity.main

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import com.branevan.sleepmelody.app.SleepMelodyPrefs
import com.obvivik.efficient.phone.speedcleaner.R
import com.obvivik.efficient.phone.speedcleaner.activity.battery.BatteryMainActivity
import com.obvivik.efficient.phone.speedcleaner.activity.clean.CleanResultActivity
import com.obvivik.efficient.phone.speedcleaner.activity.cpu.CpuMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    // Names of the visible slots of a toolbar notification, in order.
    private fun slots(n: Notification): List<String> {
        // contentView is deprecated but still carries the toolbar layout. apply inflates it with a
        // FrameLayout as parent so that its views can be searched.
        @Suppress("DEPRECATION")
        val root = n.contentView.apply(app, FrameLayout(app))
        // Slot ids are looked up by name because they are numbered ll1 to ll10 for containers and
        // tv1 to tv10 for labels.
        fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)
        // Only slots whose ll container is visible count, so unused slots drop out and the order
        // stays 1 to 10.
        return (1..10).filter { root.findViewById<View>(id("ll$it")).visibility == View.VISIBLE }
            .map { root.findViewById<TextView>(id("tv$it")).text.toString() }
    }

    @Test
    fun buttonsOpenTheirScreens() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for ((button, screen) in listOf(
            R.id.cleanBtn to CleanResultActivity::class.java,
            R.id.cpuBtn to CpuMainActivity::class.java,
            R.id.batteryBtn to BatteryMainActivity::class.java
        )) {
            home.findViewById<View>(button).performClick()
            // nextStartedActivity consumes each intent, so every click is checked against its own
            // screen.
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun switchSendsAndCancelsTheToolbar() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val switch = home.findViewById<Switch>(R.id.pushSwitch)
        // In a fresh app the switch starts off.
        assertFalse(switch.isChecked)

        switch.performClick()
        assertTrue(SleepMelodyPrefs.isSwitchPushOn())
        // Sorting by id gives 8 then 32 whatever order the notifications were posted in.
        val posted = notifications.activeNotifications.sortedBy { it.id }
        assertEquals(listOf(8, 32), posted.map { it.id })
        // Notification 8 holds the four built-in entries and More; notification 32 holds five
        // shortcuts.
        assertEquals(listOf("Clean", "Boost", "CPU", "Flashlight", "More"), slots(posted[0].notification))
        assertEquals(listOf("Camera", "Alarm Clock", "Calendar", "WIFI", "Browser"), slots(posted[1].notification))
        // Notification 8 must carry FLAG_ONGOING_EVENT.
        assertTrue(posted[0].notification.flags and Notification.FLAG_ONGOING_EVENT != 0)

        switch.performClick()
        assertFalse(SleepMelodyPrefs.isSwitchPushOn())
        // Turning the switch off cancels both notifications.
        assertEquals(0, notifications.activeNotifications.size)

        // Four shortcuts and More fill the first notification alone.
        for (name in listOf("Camera", "Alarm Clock", "Calendar", "WIFI", "Browser")) SleepMelodyPrefs.removePushInfo(name)
        switch.performClick()
        // With no shortcuts left to overflow, only notification 8 is posted.
        assertEquals(listOf(8), notifications.activeNotifications.map { it.id })
    }
}
