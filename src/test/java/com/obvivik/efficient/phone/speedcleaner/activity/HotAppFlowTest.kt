/*
 * Drives the battery and CPU flows across their screens under Robolectric, using five test
 * packages installed in the shadow package manager and a fake process list on the shadow
 * ActivityManager. setUp empties the lists held by HotAppHelper and CpuScanHelper and installs the
 * packages, one flagged as system and one whitelisted. It then reloads HotAppHelper, so every test
 * starts from the same installed set. Each test sets the running processes with run or runAll and
 * starts a main screen. It then repeatedly calls next to pump the looper until a screen is
 * launched and open to build that screen, asserting which packages were judged hot and which were
 * killed.
 */
package com.obvivik.efficient.phone.speedcleaner.activity

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.info.CpuItemAdapter
import com.branevan.sleepmelody.app.SleepMelodyPrefs
import com.obvivik.efficient.phone.speedcleaner.R
import com.obvivik.efficient.phone.speedcleaner.activity.battery.BatteryListActivity
import com.obvivik.efficient.phone.speedcleaner.activity.battery.BatteryMainActivity
import com.obvivik.efficient.phone.speedcleaner.activity.battery.BatteryOptActivity
import com.obvivik.efficient.phone.speedcleaner.activity.clean.CpuCoolActivity
import com.obvivik.efficient.phone.speedcleaner.activity.common.DoneActivity
import com.obvivik.efficient.phone.speedcleaner.activity.cpu.CpuListActivity
import com.obvivik.efficient.phone.speedcleaner.activity.cpu.CpuMainActivity
import com.obvivik.efficient.phone.speedcleaner.helper.CpuScanHelper
import com.obvivik.efficient.phone.speedcleaner.helper.HotAppHelper
import com.obvivik.efficient.phone.speedcleaner.model.HomeFun
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Battery saver and CPU cooler, scan -> list -> optimize/cool -> Done. */
@RunWith(RobolectricTestRunner::class)
class HotAppFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This shadow is where the tests set the running processes. Its backgroundPackage holds the
     * last package passed to killBackgroundProcesses, which is how the tests see what the screens
     * killed.
     */
    private val am = shadowOf(app.getSystemService(ActivityManager::class.java))

    @Before
    fun setUp() {
        // These helpers keep their lists between tests, so each list is emptied before the
        // packages are installed again.
        HotAppHelper.setHotApps(emptyList())
        HotAppHelper.appsToOptimize = emptyList()
        CpuScanHelper.saveHotPackages(emptyList())
        // The four packages installed with no flags are user apps, and SYSTEM carries FLAG_SYSTEM.
        // The tests expect SYSTEM never to appear in a hot list.
        listOf(FG, NORMAL, HOT, WHITE).forEach { install(it, 0) }
        install(SYSTEM, ApplicationInfo.FLAG_SYSTEM)
        // WHITE goes on the process whitelist, and although it runs, no hot list in these tests
        // includes it.
        SleepMelodyPrefs.addProcessWhiteList(WHITE)
        HotAppHelper.load() // the object keeps the installed apps of an earlier test
    }

    private fun install(pkg: String, appFlags: Int) = shadowOf(app.packageManager).run {
        installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; flags = appFlags }
        })
        setApplicationIcon(pkg, ColorDrawable()) // a real package manager always has one
    }

    /**
     * Each pair becomes one process whose name and only package are the same string, with pid 1
     * and the given importance. The whole process list is replaced, so run() with no pairs means
     * nothing is running.
     */
    private fun run(vararg procs: Pair<String, Int>) = am.setProcesses(procs.map { (pkg, importance) ->
        RunningAppProcessInfo(pkg, 1, arrayOf(pkg)).apply { this.importance = importance }
    })

    // Visible is the last importance that counts as Normal; perceptible is already Hot.
    private fun runAll() = run(FG to RunningAppProcessInfo.IMPORTANCE_FOREGROUND, NORMAL to RunningAppProcessInfo.IMPORTANCE_VISIBLE,
        HOT to RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE,
        WHITE to RunningAppProcessInfo.IMPORTANCE_CACHED, SYSTEM to RunningAppProcessInfo.IMPORTANCE_CACHED)

    /**
     * Idles the main looper (the battery scan runs on a real thread) until [a] opens a screen. On a
     * scan screen the Normal/Hot label, once set, is always the shown app's own.
     */
    private fun next(a: Activity): Intent {
        // Each round sleeps 10 ms of real time and then moves the main looper on by 100 ms. The
        // 300 rounds therefore allow about 3 s of wall time and 30 s of looper time before the
        // AssertionError.
        repeat(300) {
            // The label check runs on every round, so a label that disagrees with the shown
            // package at any moment fails the test, not only one seen at the end.
            a.findViewById<TextView>(R.id.status)?.text?.toString()?.takeIf { it.isNotBlank() }
                ?.let { assertEquals(if (text(a, R.id.des) == HOT) "Hot" else "Normal", it) }
            // nextStartedActivity consumes the intent, so the next call to next waits for a new
            // launch rather than seeing this one again.
            shadowOf(a).nextStartedActivity?.let { return it }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        throw AssertionError("no screen opened")
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        // The target class is checked before the activity is built, so a wrong screen fails here
        // as a class-name mismatch. setup() then runs the activity through create, start and
        // resume.
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun <T : Activity> start(cls: Class<T>) = Robolectric.buildActivity(cls).setup().get()

    private fun assertDone(intent: Intent, f: HomeFun) {
        // Done learns which function finished from the serializable fun extra.
        assertEquals(DoneActivity::class.java.name, intent.component!!.className)
        assertEquals(f, intent.getSerializableExtra("fun"))
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun batteryScanListOptimizeDone() {
        runAll()
        val main = start(BatteryMainActivity::class.java)
        val list = open(BatteryListActivity::class.java, next(main))
        // Of the five running packages only the three user apps that are not whitelisted are
        // listed, in the order the processes were set.
        assertEquals(listOf(FG, NORMAL, HOT), HotAppHelper.hotApps)
        // The main screen ends on HOT, the last package it showed, and labels it Hot. The helper
        // still counts NORMAL, at visible importance, as normal.
        assertEquals(HOT, text(main, R.id.des))
        assertEquals("Hot", text(main, R.id.status))
        assertTrue(HotAppHelper.isNormal(NORMAL))

        val adapter = list.findViewById<RecyclerView>(R.id.appList).adapter as CpuItemAdapter
        val selectAll = list.findViewById<View>(R.id.selectAll)
        // The list opens with every package selected and the select-all control on.
        assertEquals(listOf(FG, NORMAL, HOT), adapter.getSelectedPkgs())
        assertTrue(selectAll.isSelected)
        // The first click clears every selection, and the second click selects all three again.
        selectAll.performClick()
        assertEquals(emptyList<String>(), adapter.getSelectedPkgs())
        selectAll.performClick()
        // Row 2 is HOT, the third of FG, NORMAL and HOT, so clicking it leaves only FG and NORMAL
        // selected and turns select-all off.
        list.findViewById<RecyclerView>(R.id.appList).getChildAt(2).performClick()
        assertFalse(selectAll.isSelected)

        list.findViewById<View>(R.id.actionBtn).performClick()
        assertEquals(NORMAL, am.backgroundPackage) // killing HOT too would leave HOT here
        // The two chosen packages reach the optimize screen through HotAppHelper.appsToOptimize,
        // and the list screen closes itself.
        assertEquals(listOf(FG, NORMAL), HotAppHelper.appsToOptimize)
        assertTrue(list.isFinishing)
        val opt = open(BatteryOptActivity::class.java, next(list))
        val done = next(opt)
        // Once Done is started, the optimize screen has stepped through both packages: progress
        // reads 2/2 and the last name shown is NORMAL.
        assertEquals("2/2", text(opt, R.id.progress))
        assertEquals(NORMAL, text(opt, R.id.name))
        assertDone(done, HomeFun.Battery)
    }

    @Test
    fun batteryWithNoRunningUserAppGoesToDone() {
        // Only the whitelisted and the system process run, so nothing counts as hot and the main
        // screen goes straight to Done without the list.
        run(WHITE to RunningAppProcessInfo.IMPORTANCE_CACHED, SYSTEM to RunningAppProcessInfo.IMPORTANCE_CACHED)
        assertDone(next(start(BatteryMainActivity::class.java)), HomeFun.Battery)
    }

    @Test
    fun cpuScanListCoolDone() {
        runAll()
        val main = start(CpuMainActivity::class.java)
        val list = open(CpuListActivity::class.java, next(main))
        // The CPU scan keeps its own copy of the same three packages in CpuScanHelper.
        assertEquals(listOf(FG, NORMAL, HOT), CpuScanHelper.getHotPackages())
        assertEquals("Hot", text(main, R.id.status))
        list.findViewById<View>(R.id.actionBtn).performClick()
        // Nothing was deselected this time, and HOT, the last of the three, is the package left in
        // backgroundPackage.
        assertEquals(HOT, am.backgroundPackage)
        val cool = open(CpuCoolActivity::class.java, next(list))
        val done = next(cool)
        // The cool screen's tips are visible by the time it starts Done.
        assertEquals(View.VISIBLE, cool.findViewById<View>(R.id.tips).visibility)
        assertDone(done, HomeFun.Cpu)
    }

    @Test
    fun cpuWithNothingRunningGoesToDone() {
        // Calling run with no pairs sets an empty process list.
        run()
        assertDone(next(start(CpuMainActivity::class.java)), HomeFun.Cpu)
    }

    /**
     * These are package names that exist only in this test's shadow package manager.
     */
    private companion object {
        const val FG = "test.foreground"
        const val NORMAL = "test.normal"
        const val HOT = "test.hot"
        const val WHITE = "test.white"
        const val SYSTEM = "test.system"
    }
}
