/*
 * Checks that SleepMelodyPrefs stores cleaning totals, times, switches and package sets, and that
 * it reads them back after init runs again on the same application. The tests also pin down
 * derived values: the install-day count, a daily counter that reads zero once its stored date is
 * not today, set behaviour for the process white list, and the default toolbar choice taken from
 * PushNotifier. Only the install-time test bypasses the prefs object, writing key_install_time
 * straight into appconfig.xml.
 */
package com.branevan.sleepmelody.app

import android.content.Context
import com.obvivik.efficient.phone.speedcleaner.helper.PushNotifier
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SleepMelodyPrefsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun storedValuesReadBackAfterAppStart() {
        SleepMelodyPrefs.addCleanJunk(1500L)
        SleepMelodyPrefs.addCleanJunk(500L)
        SleepMelodyPrefs.setLastCleanTime(42L)
        SleepMelodyPrefs.setSwitchPush(true)
        SleepMelodyPrefs.setNotificationBlack(setOf("a.b"))
        // addCleanJunk adds to the stored total, so 1500 plus 500 gives 2000.
        assertEquals(2000L, SleepMelodyPrefs.getCleanJunk())
        assertEquals(42L, SleepMelodyPrefs.getLastCleanTime())
        assertEquals(true, SleepMelodyPrefs.isSwitchPushOn())
        assertEquals(setOf("a.b"), SleepMelodyPrefs.getNotificationBlack())
        // The same file is read after the app starts again.
        SleepMelodyPrefs.init(app)
        assertEquals(2000L, SleepMelodyPrefs.getCleanJunk())
    }

    @Test
    fun installDaysCountTheInstallDayAndKeepTheFirstTime() {
        SleepMelodyPrefs.initInstallTime()
        // The install day itself counts, so a fresh install reads 1.
        assertEquals(1, SleepMelodyPrefs.getInstallDays())
        // Three days are 259,200,000 ms; one more second puts the stored time just past three full
        // days back.
        val threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 1000
        app.getSharedPreferences("appconfig.xml", Context.MODE_PRIVATE).edit()
            .putLong("key_install_time", threeDaysAgo).commit()
        // initInstallTime keeps the time already stored instead of writing the current time, so
        // the count becomes three days plus the install day, which is 4.
        SleepMelodyPrefs.initInstallTime()
        assertEquals(4, SleepMelodyPrefs.getInstallDays())
    }

    @Test
    fun dailyToolbarCleanCountResetsOnAnotherDay() {
        SleepMelodyPrefs.incrementTodayPushCleanCount()
        // With no last clean date stored, the counter still reads 0 after an increment.
        assertEquals(0, SleepMelodyPrefs.getTodayPushCleanCount())
        SleepMelodyPrefs.setPushLastCleanDate(Calendar.getInstance())
        SleepMelodyPrefs.incrementTodayPushCleanCount()
        SleepMelodyPrefs.incrementTodayPushCleanCount()
        assertEquals(2, SleepMelodyPrefs.getTodayPushCleanCount())
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        SleepMelodyPrefs.setPushLastCleanDate(yesterday)
        // Once the stored date is yesterday, the count reads 0 even though two increments were
        // made.
        assertEquals(0, SleepMelodyPrefs.getTodayPushCleanCount())
    }

    @Test
    fun whiteListAddAndRemove() {
        SleepMelodyPrefs.addProcessWhiteList("p.one")
        SleepMelodyPrefs.addProcessWhiteList("p.two")
        // Adding p.one a second time keeps a single entry, and removing an absent name changes
        // nothing.
        SleepMelodyPrefs.addProcessWhiteList("p.one")
        assertEquals(setOf("p.one", "p.two"), SleepMelodyPrefs.getProcessWhiteList())
        SleepMelodyPrefs.removeProcessWhiteList("p.one")
        SleepMelodyPrefs.removeProcessWhiteList("p.none")
        assertEquals(setOf("p.two"), SleepMelodyPrefs.getProcessWhiteList())
    }

    @Test
    fun toolbarChoiceDefaultsToFirstNineThenWhatWasWritten() {
        val firstNine = setOf("Clean", "Boost", "CPU", "Flashlight", "Camera", "Alarm Clock", "Calendar", "WIFI", "Browser")
        assertEquals(firstNine, PushNotifier.getPushNames())
        // Until anything is written, the choice equals the nine names PushNotifier supplies.
        assertEquals(firstNine, SleepMelodyPrefs.getPushInfos())
        SleepMelodyPrefs.removePushInfo("Clean")
        SleepMelodyPrefs.addPushInfo("Data")
        assertEquals(firstNine - "Clean" + "Data", SleepMelodyPrefs.getPushInfos())
        for (name in firstNine + "Data") SleepMelodyPrefs.removePushInfo(name)
        // Removing every name leaves an empty set rather than falling back to the default nine.
        assertEquals(emptySet<String>(), SleepMelodyPrefs.getPushInfos())
    }
}
