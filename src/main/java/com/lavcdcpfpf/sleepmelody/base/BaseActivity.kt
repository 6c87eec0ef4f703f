package com.lavcdcpfpf.sleepmelody.base

import android.app.Activity

open class BaseActivity : Activity() {

    // Delayed tasks check this before they touch or leave a screen that is already closing.
    fun isActivityGone(): Boolean = isFinishing || isDestroyed
}
