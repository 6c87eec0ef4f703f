/*
 * Keeps the running application in a static field, set in onCreate before the preferences are
 * initialised.
 */
package com.branevan.sleepmelody.app

import android.app.Application
import android.content.Context

class VApp : Application() {

    override fun onCreate() {
        super.onCreate()
        sInstance = this
        SleepMelodyPrefs.init(this)
    }

    companion object {
        private var sInstance: VApp? = null

        val application: Application?
            get() = sInstance

        @JvmStatic
        fun getInstance(): VApp? = sInstance

        /**
         * Throws NullPointerException when called before onCreate has set the instance.
         */
        @JvmStatic
        fun getAppContext(): Context = sInstance!!.applicationContext
    }
}
