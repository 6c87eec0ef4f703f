/*
 * Scans apps for the battery feature and shows a short per-app animation before moving on.
 * onCreate sets up the scan view and the center point, then loadHotApps finds hot packages off the
 * UI thread, drops whitelisted ones, stores them in HotAppHelper and passes them to
 * animateAppList. Each animation frame goes through showAppInfo, which fills the app card,
 * schedules a delayed status label and spawns a short-lived floating icon. When the animation
 * ends, or when no hot apps are found, a delayed jump opens the list screen or the done screen.
 */
package com.obvivik.efficient.phone.speedcleaner.activity.battery

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.DisplayUtils
import com.obvivik.efficient.phone.speedcleaner.R.id
import com.obvivik.efficient.phone.speedcleaner.activity.common.DoneActivity
import com.obvivik.efficient.phone.speedcleaner.helper.HotAppHelper
import com.obvivik.efficient.phone.speedcleaner.helper.PushNotifier
import com.obvivik.efficient.phone.speedcleaner.model.HomeFun
import com.obvivik.efficient.phone.speedcleaner.view.CommonScanView
import com.lavcdcpfpf.sleepmelody.base.BaseActivity
import com.qb.ad.sdk.R
import com.branevan.sleepmelody.app.SleepMelodyPrefs
import common.utils.utilcode.util.ActivityUtils
import common.utils.utilcode.util.AppUtils
import common.utils.utilcode.util.ThreadUtils
import kotlin.math.min
import util.ScreenUtil

class BatteryMainActivity : BaseActivity(), View.OnClickListener {
    private var decorGroup: ViewGroup? = null
    /**
     * Pixel size of 50 dp, used as the half-width and half-height of the square around centerPoint
     * where floating icons are placed.
     */
    private var iconSize = 0
    /**
     * Screen point that the floating icons scatter around; it is set once in initViews, so
     * initViews must run before any spawnFloatingIcon call.
     */
    private var centerPoint = Point()
    /**
     * Package currently shown in the card; showAppInfo uses it to skip repeated frames, and
     * updateStatus uses it to drop stale updates.
     */
    private var currentPackage: String = ""

    override fun onClick(v: View) {
        if (v == findViewById<View>(id.backBtn)) {
            finish()
        } else if (v == findViewById<TextView>(id.returnBtn)) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_battery_main)
        initViews()
        loadHotApps()
        PushNotifier.cancelNotification(this, 512)
    }

    private fun showAppInfo(pkg: String) {
        // The animator fires on every frame, so the same index, and so the same package, arrives
        // many times; this guard makes each package render and spawn an icon only once.
        if (pkg == currentPackage) {
            return
        }
        currentPackage = pkg
        val iconDrawable = AppUtils.getAppIcon(pkg)
        findViewById<ImageView>(id.icon).setImageDrawable(iconDrawable)
        findViewById<TextView>(id.name).text = AppUtils.getAppName(pkg)
        findViewById<TextView>(id.des).text = pkg
        // Clears the previous label until updateStatus fills it in 200 ms later.
        findViewById<TextView>(id.status).text = " "
        updateStatus(pkg)
        spawnFloatingIcon(iconDrawable)
    }

    /**
     * 统筹逻辑后置：统一处理结束后的页面跳转
     */
    private fun openListOrDone(hotCount: Int) {
        // hotCount is read from HotAppHelper.hotApps when the animation ends; zero or a negative
        // value goes to the done screen instead of the list.
        if (hotCount <= 0) {
            openDoneDelayed()
        } else {
            ThreadUtils.runOnUiThreadDelayed({
                if (isActivityGone()) return@runOnUiThreadDelayed
                ActivityUtils.startActivity(this, BatteryListActivity::class.java)
            }, 1000)
        }
    }

    private fun openDoneDelayed() {
        ThreadUtils.runOnUiThreadDelayed({
            // The 1 s delay can outlast the activity, so this check skips starting a screen from
            // one that is already gone; the current activity is not finished here.
            if (isActivityGone()) return@runOnUiThreadDelayed
            val intent = Intent(this, DoneActivity::class.java)
            intent.putExtra("fun", HomeFun.Battery)
            ActivityUtils.startActivity(this, intent)
        }, 1000)
    }

    private fun loadHotApps() {
        ThreadUtils.runOnBackground {
            if (!HotAppHelper.isLoaded()) {
                HotAppHelper.load()
            }

            val processWhiteList = SleepMelodyPrefs.getProcessWhiteList()
            // toSet drops duplicate package names and keeps their first-seen order, so the list
            // stored below and the list that is animated come out in the same order.
            val findHotApps = HotAppHelper.findHotApps(this).filterNot { processWhiteList.contains(it) }.toSet()
            if (findHotApps.isEmpty()) {
                // This runs on the background thread; the delayed post moves the navigation back
                // onto the UI thread.
                openDoneDelayed()
                return@runOnBackground
            }

            HotAppHelper.setHotApps(findHotApps.toList())
            ThreadUtils.runOnUiThread {
                animateAppList(findHotApps.toList())
            }
        }
    }

    /**
     * 逐个展示应用信息，结束后跳转
     */
    private fun animateAppList(appList: List<String>) {
        // Animates the index, not the package. With 5 apps it runs 0..4 over 500 ms, 100 ms per
        // app, and each frame's index picks the package to show; with a single app it is ofInt(0,
        // 0) for 100 ms.
        val animator = ValueAnimator.ofInt(0, appList.size - 1)
        animator.duration = appList.size * 100L
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { animation: ValueAnimator ->
            val value = animation.animatedValue as Int
            showAppInfo(appList.get(value))
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                val hotApps = HotAppHelper.hotApps
                openListOrDone(hotApps.size)
            }
        })
        animator.start()
    }

    private fun updateStatus(pkg: String) {
        ThreadUtils.runOnUiThreadDelayed({
            // When this runs, the animation may already show another package; the label is then
            // left to that package's own call.
            if (pkg != currentPackage) return@runOnUiThreadDelayed
            if (HotAppHelper.isNormal(pkg)) {
                findViewById<TextView>(id.status).setTextColor(Color.parseColor("#95E0BE"))
                findViewById<TextView>(id.status).text = "Normal"
            } else {
                findViewById<TextView>(id.status).setTextColor(Color.parseColor("#C6292E3A"))
                findViewById<TextView>(id.status).text = "Hot"
            }
        }, 200)
    }

    private fun initViews() {
        decorGroup = window.decorView as ViewGroup
        iconSize = DisplayUtils.dpToPx(this, 50f)
        centerPoint = computeCenter()
        val scanView = findViewById<CommonScanView>(id.scanView)
        val drawable = resources.getDrawable(R.mipmap.battery_icon)
        scanView.icon = drawable
    }

    private fun computeCenter(): Point {
        val center = Point()
        // Example: a 1080x2000 px screen at 3x density gives x = 540 and y = (2000 - 507) / 2 +
        // 90, about 836.
        center.x = ScreenUtil.helper.screenWidth(this) / 2
        val top = DisplayUtils.dpToPx(this, 30f)
        center.y = ((ScreenUtil.helper.screenHeight(this) - DisplayUtils.dpToPx(this, 169f)) / 2 + top).toInt()
        return center
    }

    /**
     * 动画飞屏生成悬浮图标
     */
    private fun spawnFloatingIcon(drawable: Drawable) {
        val iconView = ImageView(this)
        iconView.setImageDrawable(drawable)
        val floatSize = DisplayUtils.dpToPx(this, 20f)
        val layoutParams = FrameLayout.LayoutParams(floatSize, floatSize)
        val minMarginLeft = centerPoint.x - iconSize
        val maxMarginLeft = centerPoint.x + iconSize

        // The left margin is random in [x - iconSize, x + iconSize), then capped so the icon's
        // right edge stays inside the box. With x = 540, iconSize = 150 and floatSize = 60, the
        // result falls in 390..630.
        val rdmLeft = minMarginLeft + (Math.random() * 2 * iconSize)
        layoutParams.leftMargin = min(rdmLeft, (maxMarginLeft - floatSize).toDouble()).toInt()

        val minMarginTop = centerPoint.y - iconSize
        val maxMarginTop = centerPoint.y + iconSize

        // The same rule applies vertically around centerPoint.y.
        val rdmTop = minMarginTop + (Math.random() * 2 * iconSize)
        layoutParams.topMargin = min(rdmTop, (maxMarginTop - floatSize).toDouble()).toInt()

        iconView.layoutParams = layoutParams
        // The icon is added to the window's decor view so it sits above the layout; if decorGroup
        // is null, nothing is shown and the later removal does nothing.
        decorGroup?.addView(iconView)
        removeViewLater(decorGroup, iconView)
    }

    /**
     * 延迟移除悬浮图标
     */
    private fun removeViewLater(group: ViewGroup?, view: View) {
        // Each icon lives for 500 ms, so with 100 ms per app several icons are on screen at once.
        ThreadUtils.runOnUiThreadDelayed(RemoveViewRunnable(group, view), 500L)
    }

    private class RemoveViewRunnable(val group: ViewGroup?, val view: View) : Runnable {

        override fun run() {
            // A null group means the view was never added, so there is nothing to remove.
            if (group == null) {
                return
            }
            group.removeView(view)
        }
    }
}
