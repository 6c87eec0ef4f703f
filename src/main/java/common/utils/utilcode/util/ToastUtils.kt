package common.utils.utilcode.util

import android.widget.Toast
import com.branevan.sleepmelody.app.VApp

object ToastUtils {
    fun showShort(text: CharSequence) {
        Toast.makeText(VApp.getAppContext(), text, Toast.LENGTH_SHORT).show()
    }
}
