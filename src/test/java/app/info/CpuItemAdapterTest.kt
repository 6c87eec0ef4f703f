package app.info

import android.view.View
import com.obvivik.efficient.phone.speedcleaner.R
import com.obvivik.efficient.phone.speedcleaner.model.CpuItemSub
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CpuItemAdapterTest {
    @Test
    fun tapTogglesOneAppAndSelectAllFollows() {
        val adapter = CpuItemAdapter(listOf(CpuItemSub("a", true), CpuItemSub("b", true)))
        val seen = mutableListOf<Boolean>()
        adapter.setListener(object : CpuItemAdapter.SelectionListener {
            override fun onSelectionChanged(allSelected: Boolean) {
                seen += allSelected
            }
        })
        val row = View(RuntimeEnvironment.getApplication()).apply { tag = 0 }
        adapter.onClick(row) // not the row root: ignored
        assertEquals(listOf("a", "b"), adapter.getSelectedPkgs())

        row.id = R.id.subRoot
        adapter.onClick(row)
        assertEquals(listOf("b"), adapter.getSelectedPkgs())
        adapter.onClick(row)
        assertEquals(listOf(false, true), seen)

        adapter.selectAll(false)
        assertEquals(emptyList<String>(), adapter.getSelectedPkgs())
    }
}
