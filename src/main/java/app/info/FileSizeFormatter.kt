/*
 * Formats byte counts as text: Android's Formatter output in upper case, that output split into
 * number and unit, and fixed-decimal forms through DecimalFormat.
 */
package app.info

import android.content.Context
import android.text.format.Formatter
import java.text.DecimalFormat
import java.util.Locale

object FileSizeFormatter {

    // Call Android API to format size in human-readable form
    fun formatSize(ctx: Context, l: Long): String {
        val format = Formatter.formatFileSize(ctx, l)
        return format.uppercase(Locale.getDefault())
    }

    // Split into two parts: number and unit
    fun splitSizeParts(ctx: Context, l: Long): Array<String> {
        // Example: "1.5 MB" splits on the space into "1.5" and "MB".
        val result = Array(2) { "" }
        val format = formatSize(ctx, l)

        if (format.contains(" ")) {
            val split = format.split(" ").dropLastWhile { it.isEmpty() }
            result[0] = split[0]
            result[1] = split[1]
        } else {
            // Without a plain space, counts the leading run of digits and dots, then skips the
            // single character right after it before taking the unit.
            var sub = 0
            val cs = format.toCharArray()
            var i = 0
            val len = cs.size
            while (i < len && isNumericChar(cs[i])) {
                sub++
                i++
            }
            result[0] = format.substring(0, sub)
            result[1] = format.substring(sub + 1)
        }
        return result
    }

    fun formatSizeTwoDecimals(l: Long): String {
        val base = SizeUnits.base()
        // Integer division truncates to two decimals before DecimalFormat pads; with a base of
        // 1024, 1536 gives 153600 / 1024 = 150, so "1.50".
        val ratio = (l * 100 / base).toFloat() / 100f
        return DecimalFormat("##0.00").format(ratio.toDouble())
    }

    fun formatNumericString(s: String?): String? {
        val v = s?.toFloatOrNull()
        // Null stays null and text that is not a number is returned unchanged; "3.14" becomes
        // "3.1".
        return if (v == null) s else formatOneDecimal(v)
    }

    fun formatOneDecimal(f: Float): String {
        return DecimalFormat("##0.0").format(f.toDouble())
    }

    // Accept digits and dot as numeric parts
    private fun isNumericChar(c: Char): Boolean {
        return (c in '0'..'9') || c == '.'
    }
}
