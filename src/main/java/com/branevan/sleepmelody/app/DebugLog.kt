/*
 * Writes a debug-level message to the Android log under the given tag.
 */
package com.branevan.sleepmelody.app

import android.util.Log

object DebugLog {
    fun print(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
