package common.utils.utilcode.util

// Short names for ThreadUtils.
object i {
    fun a(r: Runnable, ms: Long) = ThreadUtils.runOnUiThreadDelayed(r, ms)

    fun a(r: Runnable) = ThreadUtils.runOnBackground(r)

    fun b(r: Runnable) = ThreadUtils.runOnUiThread(r)
}
