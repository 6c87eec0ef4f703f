/*
 * Plays the battery optimization progress over HotAppHelper.appsToOptimize and then opens the done
 * screen. After a 500 ms delay, an index animator steps through the list and passes each package,
 * its 1-based position and the total to the optimization view. When the animation ends, or right
 * away if the list is empty, a 1 s delayed jump starts DoneActivity with the battery function as
 * its extra.
 */
package com.obvivik.efficient.phone.speedcleaner.activity.battery

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import com.obvivik.efficient.phone.speedcleaner.R.id
import com.obvivik.efficient.phone.speedcleaner.activity.common.DoneActivity
import com.obvivik.efficient.phone.speedcleaner.helper.HotAppHelper
import com.obvivik.efficient.phone.speedcleaner.model.HomeFun
import com.obvivik.efficient.phone.speedcleaner.view.BatteryOptView
import com.lavcdcpfpf.sleepmelody.base.BaseActivity
import com.qb.ad.sdk.R
import common.utils.utilcode.util.ActivityUtils
import common.utils.utilcode.util.ThreadUtils

class BatteryOptActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View) {
        if (v == findViewById<View>(id.backBtn)) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_battery_opt)
        startProgressAnimation()
    }

    private fun startProgressAnimation() {
        val appsToClean = HotAppHelper.appsToOptimize

        if (appsToClean.isEmpty()) {
            openDoneDelayed()
            return
        }

        // 这里必须指定范围为 [0, appsToClean.size - 1]
        val animator = ValueAnimator.ofInt(0, appsToClean.size - 1)
        // The duration is fixed, so each app gets 2000 / size ms; with 4 apps that is about 500 ms
        // each.
        animator.duration = 2000L
        animator.startDelay = 500L
        animator.interpolator = LinearInterpolator()
        
        animator.addUpdateListener {
            val value = it.animatedValue as Int
            // This fires on every frame, so setPkg gets the same index many times; value + 1 turns
            // the 0-based index into a position, from 1 of 4 up to 4 of 4.
            findViewById<BatteryOptView>(id.optView).setPkg(appsToClean[value],value + 1,appsToClean.size)
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                openDoneDelayed()
            }
        })
        animator.start()
    }

    private fun openDoneDelayed() {
        ThreadUtils.runOnUiThreadDelayed({
            // Skips navigation if the activity was destroyed during the 1 s wait.
            if (isActivityGone()) return@runOnUiThreadDelayed
            val intent = Intent(this, DoneActivity::class.java)
            intent.putExtra("fun", HomeFun.Battery)
            ActivityUtils.startActivity(this, intent)
        }, 1000L)
    }
}
