package app.info

import android.view.View
import com.obvivik.efficient.phone.speedcleaner.model.CpuItemSub
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CpuItemAdapterTest {
    @Test
    fun clickOnAViewThatIsNoRowIsIgnored() {
        val adapter = CpuItemAdapter(listOf(CpuItemSub("a", true), CpuItemSub("b", true)))
        adapter.onClick(View(RuntimeEnvironment.getApplication()).apply { tag = 0 })
        assertEquals(listOf("a", "b"), adapter.getSelectedPkgs())
    }
}
