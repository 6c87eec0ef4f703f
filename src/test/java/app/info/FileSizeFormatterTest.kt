package app.info

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileSizeFormatterTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun sizeIsSplitIntoNumberAndUnit() {
        val parts = FileSizeFormatter.splitSizeParts(app, 1_540_000L)
        assertArrayEquals(arrayOf("1.54", "MB"), parts)
        assertEquals("1.5", FileSizeFormatter.formatNumericString(parts[0]))
    }

    @Test
    fun numericStringsAndDecimalForms() {
        assertEquals("KB", FileSizeFormatter.formatNumericString("KB"))
        assertNull(FileSizeFormatter.formatNumericString(null))
        assertEquals("2.0", FileSizeFormatter.formatOneDecimal(2f))
        // 1.5 KB of 1024 bytes, truncated to two decimals.
        assertEquals("1.50", FileSizeFormatter.formatSizeTwoDecimals(1536L))
    }
}
