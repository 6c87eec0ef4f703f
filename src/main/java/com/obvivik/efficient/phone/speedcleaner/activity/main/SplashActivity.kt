/*
 * Shows a two-second splash that spins the loading view and counts a percentage, then opens
 * MainActivity and finishes itself. onCreate starts the animation first, then records the install
 * time and starts AppStarter while the animation runs.
 */
package com.obvivik.efficient.phone.speedcleaner.activity.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import tools.AppStarter
import com.obvivik.efficient.phone.speedcleaner.R
import com.lavcdcpfpf.sleepmelody.base.BaseActivity
import com.branevan.sleepmelody.app.SleepMelodyPrefs

class SplashActivity : BaseActivity() {

    // 加载动画时长
    private val splashDuration = 2000L

    // 打开主页面
    private fun navigateToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    // 执行加载进度动画
    private fun executeLoadingAnimation() {
        // 1 to 1800 degrees is five full turns over splashDuration.
        val animator = ValueAnimator.ofInt(1, 1800)
        animator.duration = splashDuration
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            findViewById<View>(R.id.loading).rotation = value.toFloat()
            // Integer truncation maps 1 to 0% and 1800 to 100%; for example, 900 gives 50%.
            val progress = ((value.toFloat() / 1800) * 100).toInt()
            findViewById<TextView>(R.id.progressText).text = "$progress%"
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // navigateToMain also finishes the splash, so back does not return to it.
                navigateToMain()
            }
        })
        animator.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        executeLoadingAnimation()
        // These calls run after the asynchronous animation has started, so they do not delay its
        // first frame.
        SleepMelodyPrefs.initInstallTime()
        AppStarter.getInstance(this).start()
    }
}
