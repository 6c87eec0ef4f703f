/*
 * Runs the junk-clean result screen. Half a second after creation it plays a sound and, on a
 * background thread, takes the pending clean items from CleanHelper. Up to ten of their icons fly
 * into the trash view while that view wiggles, and the items are then passed to CleanHelper to be
 * cleaned. mToCleanInfos is assigned on that background thread and read again on the UI thread by
 * computeTotalSize when the animation ends, so the total size shown comes from the same list that
 * was cleaned.
 */
package com.obvivik.efficient.phone.speedcleaner.activity.clean

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Point
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import app.DisplayUtils
import app.info.FileSizeFormatter
import app.toDisplayList

import com.obvivik.efficient.phone.speedcleaner.R
import com.obvivik.efficient.phone.speedcleaner.activity.common.DoneActivity
import com.obvivik.efficient.phone.speedcleaner.helper.CleanHelper
import com.obvivik.efficient.phone.speedcleaner.model.CleanInfo
import com.obvivik.efficient.phone.speedcleaner.model.HomeFun
import com.lavcdcpfpf.sleepmelody.base.BaseActivity
import com.branevan.sleepmelody.app.SleepMelodyPrefs
import com.branevan.sleepmelody.app.VApp

import common.utils.utilcode.util.ActivityUtils
import common.utils.utilcode.util.ThreadUtils

import kotlin.math.pow
import kotlin.math.sqrt

class CleanResultActivity : BaseActivity() {
    // 音频播放
    private val soundPool = SoundPool(1, AudioManager.STREAM_MUSIC, 10)

    /**
     * Loading is asynchronous, so playback waits for the load-complete listener. Each call
     * replaces the previous listener, and the listener plays the captured soundID whichever sample
     * reported completion.
     */
    private fun playSound(resId : Int) {
        // 加载音频文件
        val soundID = soundPool.load(VApp.getAppContext(), resId, 1)
        // 设置音频文件加载监听器
        soundPool.setOnLoadCompleteListener { _, _, _ ->
            soundPool.play(soundID, 1f, 1f, 0, 0, 1f)
        }
    }

    /**
     * Only the back button reacts; clicks on any other view are ignored.
     */
    fun onClick(view: View) {
        if (view == findViewById<View>(R.id.backBtn)) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clean_result)

        // Cleanup starts 500 ms after creation, on the UI thread; runCleanup then moves the heavy
        // work to a background thread.
        ThreadUtils.runOnUiThreadDelayed({
            runCleanup()
        }, 500)
    }

    override fun onDestroy() {
        soundPool.release()
        super.onDestroy()
    }

    /**
     * This is called from the background thread, so measuring views and adding icons is posted to
     * the UI thread. The end point is the centre of rubishRoot in screen coordinates: its
     * on-screen top-left plus half its width and height.
     */
    private fun scheduleIconFlight(infos: List<CleanInfo>) {
        ThreadUtils.runOnUiThread {
            // 拿到rubishRoot的中心点
            val location = IntArray(2)
            findViewById<FrameLayout>(R.id.rubishRoot).getLocationOnScreen(location)
            val startX: Int = location[0]
            val startY: Int = location[1]
            val endPoint = Point(
                startX + findViewById<FrameLayout>(R.id.rubishRoot).width / 2,
                startY + findViewById<FrameLayout>(R.id.rubishRoot).height / 2
            )
            spawnIcons(infos, endPoint)
        }
    }
    /**
     * Each icon is placed at a random offset within ±flyDistance of the end point on each axis.
     * For example, with flyDistance 100 px and a random value of 0.25, the offset is 100 - 50 =
     * +50 px. The target passed on is the icon's top-left corner, moved up by half the rubish
     * view's height.
     */
    private fun spawnIcons(infos: List<CleanInfo>, endPoint: Point) {
        val iconSize = DisplayUtils.dpToPx(this, 40f)
        val flyDistance = DisplayUtils.dpToPx(this,100f)
        val iconViews: ArrayList<View> = ArrayList()
        var parentView = getWindow().decorView as ViewGroup
        for (i in infos.indices) {
            val iconView = View(this)
            val layoutParams = FrameLayout.LayoutParams(iconSize, iconSize)
            layoutParams.leftMargin =
                endPoint.x - iconSize / 2 + flyDistance - (Math.random() * 2 * flyDistance).toInt()
            layoutParams.topMargin =
                endPoint.y - iconSize / 2 + flyDistance - (Math.random() * 2 * flyDistance).toInt()
            iconView.layoutParams = layoutParams
            iconView.background = infos[i].icon
            iconViews.add(iconView)
            parentView.addView(iconView)
        }
        animateIconsTo(iconViews, Point(endPoint.x - iconSize / 2, endPoint.y - iconSize / 2 - findViewById<View>(
            R.id.rubish
        ).height / 2))
    }

    /**
     * All icons share one AnimatorSet. Its duration and interpolator are overwritten on each loop
     * pass, so the distance of the last icon sets the timing for every child, including the
     * rotation.
     */
    private fun animateIconsTo(iconViews: ArrayList<View>, endPoint: Point) {
        val animatorSet = AnimatorSet()
        iconViews.forEach { view: View ->

            var leftMargin = (view.layoutParams as FrameLayout.LayoutParams).leftMargin
            var topMargin = (view.layoutParams as FrameLayout.LayoutParams).topMargin

            // The translation runs from 0 to target minus the icon's margin, so the icon's
            // top-left ends exactly at endPoint while it shrinks to scale 0.
            var translationX = ObjectAnimator.ofFloat(
                view,
                "translationX",
                0f,
                endPoint.x.toFloat() - leftMargin
            )
            var translationY = ObjectAnimator.ofFloat(
                view,
                "translationY",
                0f,
                endPoint.y.toFloat() - topMargin
            )
            var scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f)
            var scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f)
            animatorSet.interpolator = LinearInterpolator()
            // The duration is 2 ms per pixel of straight-line distance. An icon 60 px across and
            // 80 px down from the target is 100 px away, which gives 200 ms.
            animatorSet.duration = sqrt((leftMargin.toDouble() - endPoint.x.toDouble()).pow(2.0) + (topMargin.toDouble() - endPoint.y.toDouble()).pow(2.0)).toLong() * 2
            animatorSet.playTogether(translationX, translationY, scaleX, scaleY)
        }

        // The trash view swings between -20 and 20 degrees twice and settles at 0, within the same
        // duration.
        var rubishRotateAnim =
            ObjectAnimator.ofFloat(findViewById<View>(R.id.rubish), "rotation", -20f, 20f,-20f,20f,0f)
        animatorSet.playTogether(rubishRotateAnim)

        // The end listener is added before start so the result texts are revealed once every
        // animation has finished.
        showResultOnEnd(animatorSet)
        animatorSet.start()
    }

    private fun showResultOnEnd(animatorSet: AnimatorSet) {
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                findViewById<TextView>(R.id.totalSize).visibility = View.VISIBLE
                findViewById<TextView>(R.id.totalUnit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.finishTips).visibility = View.VISIBLE
                val cleanSize = computeTotalSize()
                // splitSizeParts is expected to return the number and the unit separately. If it
                // throws, the whole formatted size goes into totalSize and the unit text is
                // cleared.
                try {
                    val sizeParts =
                        FileSizeFormatter.splitSizeParts(this@CleanResultActivity, cleanSize)
                    val formattedSize =
                        FileSizeFormatter.formatNumericString(sizeParts[0])
                    findViewById<TextView>(R.id.totalSize).text = formattedSize
                    findViewById<TextView>(R.id.totalUnit).text = sizeParts[1]
                } catch (e: Exception) {
                    findViewById<TextView>(R.id.totalSize).text =
                        FileSizeFormatter.formatSize(this@CleanResultActivity, cleanSize)
                    findViewById<TextView>(R.id.totalUnit).text = ""
                }
            }
        })
    }

    /**
     * Sums the sizes of the items taken for cleaning; an empty list gives 0. mToCleanInfos must
     * already be assigned, which holds because the animation is scheduled only after the
     * assignment.
     */
    private fun computeTotalSize() : Long {
        var totalSize : Long = 0
        mToCleanInfos.forEach { info ->
            totalSize += info.size
        }
        return totalSize
    }

    private lateinit var mToCleanInfos : ArrayList<CleanInfo>
    /**
     * On the background thread the order is: take the items, schedule the icons, mark, clean,
     * record the cleaned size, then reset. getCleanedSize is read before reset is called.
     */
    private fun runCleanup() {
        val soundResId = R.raw.clean_junk
        playSound(soundResId)

        ThreadUtils.runOnBackground {
            // 执行清理
            mToCleanInfos = CleanHelper.takeCleanInfos()
            val maxIcons: Int = 10
            // Keeps at most ten icons: 25 items show 10, and 3 items show 3.
            val topItems = mToCleanInfos.toDisplayList().take(if (mToCleanInfos.size < maxIcons) mToCleanInfos.size else maxIcons)
            scheduleIconFlight(topItems)

            CleanHelper.markCleaned(mToCleanInfos)
            CleanHelper.cleanAll(this, mToCleanInfos)
            SleepMelodyPrefs.addCleanJunk(CleanHelper.getCleanedSize())
            CleanHelper.reset()

            // 执行完成后，跳转到done
            navigateToDone()
            // The last clean time is stored only when at least one item was taken.
            if (mToCleanInfos.size > 0) SleepMelodyPrefs.setLastCleanTime(System.currentTimeMillis())
        }
    }

    /**
     * After one second, unless the activity is already gone, opens DoneActivity with HomeFun.Clean
     * under "fun" and FLAG_ACTIVITY_CLEAR_TOP.
     */
    private fun navigateToDone() {
        ThreadUtils.runOnUiThreadDelayed({
            if (isActivityGone()) return@runOnUiThreadDelayed
            val intent = Intent(this@CleanResultActivity, DoneActivity::class.java)
            intent.putExtra("fun", HomeFun.Clean)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            ActivityUtils.startActivity(this@CleanResultActivity, intent)
        }, 1000)
    }
}
