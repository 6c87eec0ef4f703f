/*
 * Tests CleanResultActivity's cleanup. cacheFile installs a package and writes a file of a given
 * size under that package's Android/data cache folder on external storage. runUntilDone builds the
 * screen and pumps the main looper until Done is opened with HomeFun.Clean and an extra condition
 * holds. With two files, the test checks that both are gone, the total shown, and the saved junk
 * size and clean time. With no files, it checks that Done still opens and nothing is saved.
 */
package com.obvivik.efficient.phone.speedcleaner.activity.clean

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import com.branevan.sleepmelody.app.SleepMelodyPrefs
import com.obvivik.efficient.phone.speedcleaner.R
import com.obvivik.efficient.phone.speedcleaner.activity.common.DoneActivity
import com.obvivik.efficient.phone.speedcleaner.model.HomeFun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CleanResultActivityTest {

    /**
     * The package is installed along with its file. name may contain a subfolder, which mkdirs
     * creates.
     */
    private fun cacheFile(pkg: String, name: String, bytes: Int): File {
        val info = PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(info)
        val f = File(Environment.getExternalStorageDirectory(), "Android/data/$pkg/cache/$name")
        f.parentFile!!.mkdirs()
        f.writeBytes(ByteArray(bytes))
        return f
    }

    // Runs the screen until Done is opened (the cleanup itself runs on a real background thread).
    private fun runUntilDone(extra: () -> Boolean): CleanResultActivity {
        val activity = Robolectric.buildActivity(CleanResultActivity::class.java).setup().get()
        var n = 0
        // Up to 200 rounds run, each moving the looper on 100 ms. peekNextStartedActivity leaves
        // the intent in place, so nextStartedActivity below still finds it.
        while (n++ < 200 && (shadowOf(activity).peekNextStartedActivity() == null || !extra())) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DoneActivity::class.java.name, next.component!!.className)
        assertEquals(HomeFun.Clean, next.getSerializableExtra("fun"))
        return activity
    }

    @Test
    fun cleansAppCachesAndOpensDone() {
        // The sizes add up to 1500 + 2500 = 4000 bytes. That is shown as 4.0 KB, which is 4000 /
        // 1000; dividing by 1024 would give 3.9.
        val a = cacheFile("com.example.one", "a.tmp", 1500)
        val b = cacheFile("com.example.two", "sub/b.tmp", 2500)
        // Opening Done alone does not end the wait; the loop also waits until a last clean time
        // has been saved.
        val activity = runUntilDone { SleepMelodyPrefs.getLastCleanTime() > 0 }

        assertFalse(a.exists())
        assertFalse(b.exists())
        assertEquals("4.0", activity.findViewById<TextView>(R.id.totalSize).text.toString())
        assertEquals("KB", activity.findViewById<TextView>(R.id.totalUnit).text.toString())
        assertEquals(4000L, SleepMelodyPrefs.getCleanJunk())
        assertTrue(SleepMelodyPrefs.getLastCleanTime() > 0)
    }

    @Test
    fun nothingToCleanStillReachesDone() {
        runUntilDone { true }
        // The extra 200 ms gives the background thread time to save anything it might, so the zero
        // checks below are not just early reads.
        Thread.sleep(200)
        assertEquals(0L, SleepMelodyPrefs.getCleanJunk())
        assertEquals(0L, SleepMelodyPrefs.getLastCleanTime())
    }
}
