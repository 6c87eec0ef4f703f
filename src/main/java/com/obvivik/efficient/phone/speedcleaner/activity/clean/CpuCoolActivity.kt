/*
 * Plays a CPU-cooling animation and then moves on to the done screen. A pillar view slides down
 * 100 dp over one second after a 500 ms delay, while seven snow views fall, fade and spin over
 * three seconds. Only the end of the pillar animation shows the tips and schedules DoneActivity
 * one second later. That happens at about 2.5 s, so the snow, which ends at 3.5 s, may still be
 * running when the next screen opens.
 */
package com.obvivik.efficient.phone.speedcleaner.activity.clean

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.DisplayUtils

import com.obvivik.efficient.phone.speedcleaner.R
import com.obvivik.efficient.phone.speedcleaner.activity.common.DoneActivity
import com.obvivik.efficient.phone.speedcleaner.model.HomeFun
import com.lavcdcpfpf.sleepmelody.base.BaseActivity

import common.utils.utilcode.util.ActivityUtils
import common.utils.utilcode.util.ThreadUtils

class CpuCoolActivity : BaseActivity(), View.OnClickListener{
    override fun onClick(view: View) {
        if (view == findViewById<View>(R.id.backBtn)) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cpu_cool)

        startPillarAnimation()
        startSnowAnimation()
    }

    private fun startPillarAnimation() {
        // The animated value is a pixel offset from 0 to 100 dp. Each update sets the pillar's top
        // margin to 12 dp plus that offset, so it finishes at 112 dp.
        val valueAnimation = ValueAnimator.ofInt(0, DisplayUtils.dpToPx(this,100f))
        valueAnimation.duration = 1000
        valueAnimation.startDelay = 500
        valueAnimation.interpolator = DecelerateInterpolator()
        valueAnimation.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val top = animation.animatedValue as Int;
                setPillarTopMargin(top)
            }
        })
        valueAnimation.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<TextView>(R.id.tips).visibility = View.VISIBLE
                navigateToDone()
            }
        })
        valueAnimation.start()
    }

    private fun startSnowAnimation() {
        var snows = listOf(
            findViewById<View>(R.id.snow1),
            findViewById<View>(R.id.snow2),
            findViewById<View>(R.id.snow3),
            findViewById<View>(R.id.snow4),
            findViewById<View>(R.id.snow5),
            findViewById<View>(R.id.snow6),
            findViewById<View>(R.id.snow7)
        )
        var totalDistance = DisplayUtils.dpToPx(this,340f)
        var animationSet = AnimatorSet()
        // Each flake gets a random scale between 0.5 and 1, because smaller random values are
        // raised to 0.5. It falls so that it ends 340 dp below its parent's top: with a top margin
        // of 40 px and a total of 340 px, it moves 300 px. It spins 180 degrees in a randomly
        // chosen direction.
        snows.forEach {
            it.scaleX = Math.max(0.5f,Math.random().toFloat())
            it.scaleY = it.scaleX
            var top = (it.layoutParams as RelativeLayout.LayoutParams).topMargin
            var offsetY = totalDistance - top
            var rotation = 180
            if (Math.random() * 10 > 5) {
                rotation = -180
            }

            var animTranslationY = ObjectAnimator.ofFloat(it,"translationY",0f,offsetY.toFloat())
            var animOpacity = ObjectAnimator.ofFloat(it,"alpha",1f,0f)
            var animRotation = ObjectAnimator.ofFloat(it,"rotation",0f,rotation.toFloat())

            animationSet.playTogether(
                animTranslationY,
                animOpacity,
                animRotation
            )
        }
        // These settings are applied to the set after the loop, so every flake uses the same 3 s
        // duration, deceleration and 500 ms delay.
        animationSet.duration = 3000
        animationSet.interpolator = DecelerateInterpolator()
        animationSet.startDelay = 500
        animationSet.start()
    }

    private fun setPillarTopMargin(value: Int) {
        var params = findViewById<View>(R.id.pillarView).layoutParams as FrameLayout.LayoutParams
        params.topMargin = DisplayUtils.dpToPx(this,12f) + value
        // The params are assigned back to the view so that the new margin triggers a relayout.
        findViewById<View>(R.id.pillarView).layoutParams = params
    }

    /**
     * After one second, unless the activity is gone, opens DoneActivity with HomeFun.Cpu under
     * "fun"; unlike the clean screen, it adds no intent flags.
     */
    private fun navigateToDone() {
        ThreadUtils.runOnUiThreadDelayed({
            if (isActivityGone()) return@runOnUiThreadDelayed

            var intent = Intent(this, DoneActivity::class.java)
            intent.putExtra("fun",HomeFun.Cpu)
            ActivityUtils.startActivity(this,intent)
        },1000)
    }
}
