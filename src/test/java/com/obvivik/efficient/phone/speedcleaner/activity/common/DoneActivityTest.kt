/*
 * Tests DoneActivity for every HomeFun value: the title and content text each function gets, the
 * end state of the reveal, and closing through the button. open passes the function in the fun
 * extra and only creates the activity, so each test moves the main looper on by itself.
 */
package com.obvivik.efficient.phone.speedcleaner.activity.common

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.obvivik.efficient.phone.speedcleaner.R
import com.obvivik.efficient.phone.speedcleaner.model.HomeFun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DoneActivityTest {

    // Created only: setup() would idle the looper through the whole reveal.
    private fun open(homeFun: HomeFun): DoneActivity {
        // The activity reads the fun extra key and HomeFun value that other screens send when they
        // start Done.
        val intent = Intent(RuntimeEnvironment.getApplication(), DoneActivity::class.java).putExtra("fun", homeFun)
        return Robolectric.buildActivity(DoneActivity::class.java, intent).create().get()
    }

    private fun text(a: DoneActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun titleAndTextPerFunction() {
        val expected = mapOf(
            HomeFun.Clean to ("垃圾清理" to "您的手机非常干净!"),
            HomeFun.Antivirus to ("病毒查杀" to "您的手机已经安全!"),
            HomeFun.Boosts to ("手机加速" to "优化完成!"),
            HomeFun.Cpu to ("手机降温" to "降温完成!"),
            HomeFun.Battery to ("电池省电" to "没有耗电应用!")
        )
        // Title and content are compared as one pair, so a failure shows both texts for the
        // function.
        for ((homeFun, texts) in expected) {
            val a = open(homeFun)
            assertEquals(texts, text(a, R.id.titleTv) to text(a, R.id.contentTv))
        }
    }

    @Test
    fun revealEndsWithContentShown() {
        val a = open(HomeFun.Cpu)
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.contentTv).visibility)
        // 1500 ms of looper time is expected to cover the whole reveal. Before it, the content is
        // invisible; afterwards it is visible and the layer view's width is 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.centerView).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.contentTv).visibility)
        assertEquals(0, a.findViewById<View>(R.id.centerLayerView).layoutParams.width)
    }

    @Test
    fun verityButtonCloses() {
        val a = open(HomeFun.Battery)
        // Clicking verityBtn is expected to finish the screen.
        a.findViewById<View>(R.id.verityBtn).performClick()
        assertTrue(a.isFinishing)
    }
}
