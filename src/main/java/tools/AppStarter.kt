package tools

import android.content.Context
import com.obvivik.efficient.phone.speedcleaner.helper.PushNotifier
import com.branevan.sleepmelody.app.SleepMelodyPrefs

/**
 * Work started once the app launches: the notification toolbar, when the user has switched it on.
 */
class AppStarter private constructor(private val context: Context) {

    fun start() {
        if (SleepMelodyPrefs.isSwitchPushOn()) {
            PushNotifier.sendPushNotifications(context, PushNotifier.getSelectedPushInfos())
        }
    }

    companion object {
        private var instance: AppStarter? = null

        @Synchronized
        fun getInstance(context: Context): AppStarter {
            return instance ?: AppStarter(context.applicationContext).also { instance = it }
        }
    }
}
