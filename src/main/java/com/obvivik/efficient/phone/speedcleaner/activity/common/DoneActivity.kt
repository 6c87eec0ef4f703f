/*
 * Shows the finish screen for a cleaning feature, with text chosen by the HomeFun passed under the
 * "fun" extra, then a chained reveal animation and a completion sound. onCreate sets the layout,
 * fills the texts and starts the animation through initData, then plays the sound. The animation
 * first scales centerRoot in. When that ends, it shows centerView and shrinks centerLayerView from
 * 40dp to 0dp. After that, it reveals contentTv. The soundPool field is shared by playDoneSound
 * and onDestroy, which releases it.
 */
package com.obvivik.efficient.phone.speedcleaner.activity.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.DisplayUtils
import com.obvivik.efficient.phone.speedcleaner.R
import com.obvivik.efficient.phone.speedcleaner.model.HomeFun
import com.lavcdcpfpf.sleepmelody.base.BaseActivity
import com.branevan.sleepmelody.app.VApp

class DoneActivity : BaseActivity(), View.OnClickListener {

    /**
     * Allows one stream at a time on the music stream. It lives as long as the activity and is
     * released in onDestroy.
     */
    private val soundPool = SoundPool(1, AudioManager.STREAM_MUSIC, 10)

    // 播放完成音效
    private fun playDoneSound(res: Int) {
        // load is asynchronous and only returns an id, so playback is deferred to the
        // load-complete callback.
        val soundId = soundPool.load(VApp.getAppContext(), res, 1)
        // Plays at full left and right volume with priority 0, no looping and normal rate.
        soundPool.setOnLoadCompleteListener { _, _, _ ->
            soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
        }
    }

    // 设置中间层宽度（动画）
    private fun setCenterLayerWidth(value: Int) {
        // The animated value runs from 0 to 40, so the width goes from 40dp down to 0dp. For
        // example, a value of 10 gives 30dp.
        val width = DisplayUtils.dpToPx(this, 40f - value)
        // Fresh params are built on every frame. With full parent height and end alignment, the
        // view keeps its end edge fixed while it narrows.
        val layoutParams = RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        findViewById<View>(R.id.centerLayerView).layoutParams = layoutParams
        findViewById<View>(R.id.centerLayerView).requestLayout()
    }

    // 初始化内容
    private fun initData() {
        // Texts are filled before the animation so the revealed views already show the right
        // content.
        initTextContent()
        startAnimation()
    }

    // 设置文字内容（根据不同功能）
    private fun initTextContent() {
        // The launcher must supply a HomeFun under "fun"; CpuMainActivity passes HomeFun.Cpu.
        val homeFun = intent.getSerializableExtra("fun") as HomeFun
        // These defaults remain for any HomeFun not matched below, because the else branch is
        // empty.
        var content = "垃圾清理"
        var description = "您的手机非常干净!"
        when (homeFun) {
            HomeFun.Antivirus -> {
                content = "病毒查杀"
                description = "您的手机已经安全!"
            }
            HomeFun.Boosts -> {
                content = "手机加速"
                description = "优化完成!"
            }
            HomeFun.Cpu -> {
                content = "手机降温"
                description = "降温完成!"
            }
            HomeFun.Battery -> {
                content = "电池省电"
                description = "没有耗电应用!"
            }
            else -> {
            }
        }
        findViewById<TextView>(R.id.titleTv).text = content
        findViewById<TextView>(R.id.contentTv).text = description
    }

    private fun startAnimation() {
        val centerRootAnimator = AnimatorSet()
        // The first stage waits 500 ms, then scales linearly over 300 ms.
        centerRootAnimator.duration = 300
        centerRootAnimator.startDelay = 500
        centerRootAnimator.interpolator = LinearInterpolator()

        val scaleX = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.centerRoot), "scaleX", 0.0f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.centerRoot), "scaleY", 0.0f, 1.0f)

        centerRootAnimator.playTogether(scaleX, scaleY)
        // The second stage is created only when the first ends, so the two run one after the
        // other, not together.
        centerRootAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                val centerValueAnimator = ValueAnimator.ofInt(0, 40)
                centerValueAnimator.interpolator = LinearInterpolator()
                centerValueAnimator.duration = 300
                centerValueAnimator.addUpdateListener { animation ->
                    val value = animation.animatedValue as Int
                    setCenterLayerWidth(value)
                }
                // centerView becomes visible just as its cover layer begins to shrink.
                findViewById<RelativeLayout>(R.id.centerView).visibility = View.VISIBLE
                centerValueAnimator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // contentTv appears last, about 1100 ms after start (500 delay, 300 scale,
                        // 300 shrink).
                        findViewById<TextView>(R.id.contentTv).visibility = View.VISIBLE
                    }
                })
                centerValueAnimator.start()
            }
        })
        centerRootAnimator.start()
    }

    override fun onClick(v: View) {
        // Both the back button and verityBtn simply close the screen.
        if (v == findViewById<View>(R.id.backBtn) || v == findViewById<TextView>(R.id.verityBtn)) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clean_finish)

        initData()
        playDoneSound(R.raw.done)
    }

    /**
     * The pool is released before super so no sound resources outlive the activity.
     */
    override fun onDestroy() {
        soundPool.release()
        super.onDestroy()
    }
}
