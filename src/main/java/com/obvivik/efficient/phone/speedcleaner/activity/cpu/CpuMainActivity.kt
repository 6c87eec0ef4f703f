/*
 * Runs the CPU cool-down scan screen and then routes to either the hot-app list or the finish
 * screen. startProcess prepares CpuScanHelper if needed, drops whitelisted and duplicate packages,
 * and saves the rest as hot packages. If none remain, DoneActivity opens with HomeFun.Cpu after
 * one second. Otherwise an animator steps through the packages, showing each app's icon, name and
 * a delayed status. When it ends, goNextPage reads the saved hot list size and picks the next
 * page. dangerPkg holds the package on screen and is shared with the delayed status callback so
 * stale updates are dropped.
 */
package com.obvivik.efficient.phone.speedcleaner.activity.cpu

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.obvivik.efficient.phone.speedcleaner.R
import com.obvivik.efficient.phone.speedcleaner.activity.common.DoneActivity
import com.obvivik.efficient.phone.speedcleaner.helper.CpuScanHelper
import com.obvivik.efficient.phone.speedcleaner.helper.PushNotifier
import com.obvivik.efficient.phone.speedcleaner.model.HomeFun
import com.lavcdcpfpf.sleepmelody.base.BaseActivity
import com.branevan.sleepmelody.app.SleepMelodyPrefs
import common.utils.utilcode.util.ActivityUtils
import common.utils.utilcode.util.AppUtils
import common.utils.utilcode.util.ThreadUtils

class CpuMainActivity : BaseActivity(), View.OnClickListener {
    /**
     * Starts empty and always holds the package most recently shown by showAppInfo.
     */
    private var dangerPkg = ""

    private fun showAppInfo(packageName: String) {
        // The animator fires many frames per index, so this stops redrawing and queuing duplicate
        // status callbacks for the same package.
        if (packageName == dangerPkg) return
        dangerPkg = packageName
        findViewById<ImageView>(R.id.icon).setImageDrawable(AppUtils.getAppIcon(packageName))
        findViewById<TextView>(R.id.name).text = AppUtils.getAppName(packageName)
        findViewById<TextView>(R.id.des).text = packageName
        // The status is blanked until updateHotStatus fills it 200 ms later.
        findViewById<TextView>(R.id.status).text = " "
        updateHotStatus(packageName)
    }

    private fun goNextPage(count: Int) {
        // 没有热点应用，显示完成页
        if (count <= 0) {
            navigateToFinishPage()
            return
        }
        // 延迟跳转至应用列表页
        ThreadUtils.runOnUiThreadDelayed(object : Runnable {
            override fun run() {
                // The runnable fires a second later, so it does nothing if isActivityGone reports
                // true by then.
                if (isActivityGone()) return
                ActivityUtils.startActivity(this@CpuMainActivity, CpuListActivity::class.java)
            }
        }, 1000L)
    }

    private fun navigateToFinishPage() {
        ThreadUtils.runOnUiThreadDelayed(object : Runnable {
            override fun run() {
                if (isActivityGone()) return
                val intent = Intent(this@CpuMainActivity, DoneActivity::class.java)
                intent.putExtra("fun", HomeFun.Cpu)
                ActivityUtils.startActivity(this@CpuMainActivity, intent)
            }
        }, 1000L)
    }

    private fun startProcess() {
        // prepare is called only when the helper is not ready yet.
        if (!CpuScanHelper.isReady()) {
            CpuScanHelper.prepare()
        }
        val rawList = CpuScanHelper.getProcesses(this)
        val whiteList = SleepMelodyPrefs.getProcessWhiteList()
        // For example, raw [a, b, a, c] with whitelist [b] gives {a, c}. toSet removes duplicates
        // and keeps first-seen order.
        val filteredList = rawList.filter { !whiteList.contains(it) }.toSet()
        if (filteredList.isEmpty()) {
            navigateToFinishPage()
            return
        }
        // Saving comes before the animation because goNextPage later reads the count back through
        // getHotPackages.
        CpuScanHelper.saveHotPackages(filteredList.toList())
        startProcess(filteredList.toList())
    }

    override fun onClick(v: View) {
        if (v == findViewById<View>(R.id.backBtn)) {
            finish()
        } else if (v == findViewById<TextView>(R.id.returnBtn)) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cpu_main)
        startProcess()
        // The notification with id 512 is cancelled through PushNotifier once the scan has begun.
        PushNotifier.cancelNotification(this, 512)
    }

    private fun startProcess(packages: List<String>) {
        // For n packages, this animates indices 0 to n-1 over n × 100 ms; five packages give 0..4
        // in 500 ms. The caller ensures n is at least 1.
        val animator = ValueAnimator.ofInt(0, packages.size - 1)
        animator.duration = (packages.size * 100L)
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { animation ->
            val index = animation.animatedValue as Int
            // The linear animator keeps the index within 0..n-1, so the list lookup stays in
            // range.
            showAppInfo(packages[index])
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The decision uses the saved hot list, not the local packages list.
                goNextPage(CpuScanHelper.getHotPackages().size)
            }
        })
        animator.start()
    }

    private fun updateHotStatus(packageName: String) {
        // After 200ms, while the app is still shown, the status shows "Normal" in green if
        // isNormal returns true, otherwise "Hot".
        ThreadUtils.runOnUiThreadDelayed(object : Runnable {
            override fun run() {
                if (packageName != dangerPkg) return
                if (CpuScanHelper.isNormal(packageName)) {
                    findViewById<TextView>(R.id.status).setTextColor(Color.parseColor("#95E0BE"))
                    findViewById<TextView>(R.id.status).text = "Normal"
                } else {
                    findViewById<TextView>(R.id.status).setTextColor(Color.parseColor("#C6292E3A"))
                    findViewById<TextView>(R.id.status).text = "Hot"
                }
            }
        }, 200L)
    }
}
