/*
 * Puts NotifyBlackListAdapter inside a real RecyclerView under Robolectric and checks three
 * things: each row shows an app's label and icon, a row's switch is selected when its package is
 * not on the SleepMelodyPrefs notification blacklist, and taps and selectAll change that list.
 * install registers fake packages. show attaches the adapter and a listener that records each
 * allSelected report in heard. layout must run after every change so rows are bound again before
 * they are read.
 */
package app.info

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branevan.sleepmelody.app.SleepMelodyPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotifyBlackListAdapterTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val heard = ArrayList<Boolean>()

    /**
     * Registers the package with the shadow package manager, giving it a fixed label and a green
     * icon, so the adapter can resolve both as it would for an installed app.
     */
    private fun install(pkg: String, label: String) {
        val info = PackageInfo()
        info.packageName = pkg
        info.applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        val pm = shadowOf(activity.packageManager)
        pm.installPackage(info)
        pm.setApplicationIcon(pkg, ColorDrawable(0xff00ff00.toInt()))
    }

    private fun show(adapter: NotifyBlackListAdapter): RecyclerView {
        adapter.setListener(object : NotifyBlackListAdapter.SwitchListener {
            override fun onSelectionChanged(allSelected: Boolean) {
                heard.add(allSelected)
            }
        })
        val rv = RecyclerView(activity)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = adapter
        activity.setContentView(rv)
        // Without a measure and layout pass the RecyclerView creates no view holders, and row
        // would find nothing to return.
        layout(rv)
        return rv
    }

    /**
     * Measures and lays out at exactly 1080 by 1920 pixels, so the result does not depend on the
     * window size.
     */
    private fun layout(rv: RecyclerView) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
    }

    private fun row(rv: RecyclerView, pos: Int) =
        rv.findViewHolderForAdapterPosition(pos) as NotifyBlackListAdapter.AppItemHolder

    @Test
    fun rowsShowAppsAndTapsToggleTheBlackList() {
        install("pkg.alpha", "Alpha")
        install("pkg.beta", "Beta")
        // pkg.gone is stored but is not in the adapter's list, so getBlackList, which here reports
        // only listed packages, leaves it out.
        SleepMelodyPrefs.setNotificationBlack(setOf("pkg.beta", "pkg.gone"))
        val adapter = NotifyBlackListAdapter(listOf("pkg.alpha", "pkg.beta"))
        val rv = show(adapter)
        assertEquals(listOf("pkg.beta"), adapter.getBlackList())
        assertEquals("Alpha", row(rv, 0).nameView.text.toString())
        assertNotNull(row(rv, 0).iconView.drawable)
        // A switch shows the opposite of blacklisting: Alpha is not on the list, so its switch is
        // selected, while Beta is, so its switch is not.
        assertEquals(true, row(rv, 0).switchView.isSelected)
        assertEquals(false, row(rv, 1).switchView.isSelected)

        row(rv, 1).rootView.performClick()
        // Lays the list out again so the clicked row is bound anew before its switch is read.
        layout(rv)
        assertEquals(true, row(rv, 1).switchView.isSelected)
        row(rv, 0).rootView.performClick()
        layout(rv)
        assertEquals(false, row(rv, 0).switchView.isSelected)
        // The first tap unblocks Beta and leaves every row selected (true); the second blocks
        // Alpha (false); each tap gives one report.
        assertEquals(listOf(true, false), heard)
        assertEquals(listOf("pkg.alpha"), adapter.getBlackList())
    }

    @Test
    fun selectAllClearsOrFillsTheBlackList() {
        val adapter = NotifyBlackListAdapter(listOf("pkg.x", "pkg.y"))
        val rv = show(adapter)
        // A package that is not installed shows its package name.
        assertEquals("pkg.x", row(rv, 0).nameView.text.toString())
        adapter.selectAll(false)
        layout(rv)
        // selectAll(false) deselects every switch, which puts both packages on the blacklist;
        // selectAll(true) below empties it.
        assertEquals(listOf("pkg.x", "pkg.y"), adapter.getBlackList())
        assertEquals(false, row(rv, 1).switchView.isSelected)
        adapter.selectAll(true)
        layout(rv)
        assertEquals(emptyList<String>(), adapter.getBlackList())
        assertEquals(true, row(rv, 1).switchView.isSelected)
    }
}
