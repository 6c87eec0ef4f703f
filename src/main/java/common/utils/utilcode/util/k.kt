package common.utils.utilcode.util

import android.widget.Toast
import com.branevan.sleepmelody.app.VApp

object k {
    // A short toast.
    fun a(text: CharSequence) {
        Toast.makeText(VApp.getAppContext(), text, Toast.LENGTH_SHORT).show()
    }
}
