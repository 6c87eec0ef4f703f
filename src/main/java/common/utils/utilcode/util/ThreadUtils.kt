package common.utils.utilcode.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadUtils {
    private val background: ExecutorService = Executors.newCachedThreadPool()

    // Runs at once when already on the main thread, else posts to the main Looper.
    fun runOnUiThread(r: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run() else Handler(Looper.getMainLooper()).post(r)
    }

    fun runOnUiThreadDelayed(r: Runnable, ms: Long) {
        Handler(Looper.getMainLooper()).postDelayed(r, ms)
    }

    fun runOnBackground(r: Runnable) {
        background.execute(r)
    }
}
