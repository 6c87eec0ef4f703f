/*
 * Tests SplashActivity's start-up. With the toolbar switch already on, the test gives the splash
 * 2.1 s of looper time. It then expects the progress text at 100%, an install time saved,
 * MainActivity started and the splash finishing, plus toolbar notifications 8 and 32 posted.
 */
package com.obvivik.efficient.phone.speedcleaner.activity.main

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.widget.TextView
import com.branevan.sleepmelody.app.SleepMelodyPrefs
import com.obvivik.efficient.phone.speedcleaner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun splashClimbsTo100AndOpensHome() {
        // The switch is turned on before the splash is built, so that start-up has notifications
        // to post.
        SleepMelodyPrefs.setSwitchPush(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val progress = splash.findViewById<TextView>(R.id.progressText)
        // 2100 ms of looper time is what the test allows for the progress to climb to 100% and the
        // home screen to open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))

        assertEquals("100%", progress.text.toString())
        // The install time is stored in the appconfig.xml preferences under key_install_time.
        assertTrue(splash.getSharedPreferences("appconfig.xml", Context.MODE_PRIVATE).contains("key_install_time"))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // AppStarter ran: the toolbar switch is on, so both toolbar notifications are up.
        val notifications = shadowOf(splash.getSystemService(NotificationManager::class.java))
        assertEquals(listOf(8, 32), notifications.activeNotifications.map { it.id }.sorted())
    }
}
