package com.obvivik.efficient.phone.speedcleaner.helper

import android.app.PendingIntent
import android.content.Intent
import com.obvivik.efficient.phone.speedcleaner.activity.clean.CleanResultActivity
import com.obvivik.efficient.phone.speedcleaner.activity.cpu.CpuMainActivity
import com.obvivik.efficient.phone.speedcleaner.activity.main.MainActivity
import com.obvivik.efficient.phone.speedcleaner.activity.push.ProxyActivity
import com.obvivik.efficient.phone.speedcleaner.model.PushFunction
import com.branevan.sleepmelody.app.VApp

/**
 * The PendingIntent behind each toolbar slot: the app's own screens open directly, every other
 * function goes through ProxyActivity with the extra "function".
 */
object PushIntents {

    fun create(function: PushFunction): PendingIntent {
        val context = VApp.application!!
        val intent = when (function) {
            PushFunction.Clean -> Intent(context, CleanResultActivity::class.java)
            PushFunction.CPU -> Intent(context, CpuMainActivity::class.java)
            // There is no boost screen; Boost and More open the home screen.
            PushFunction.Boost, PushFunction.More -> Intent(context, MainActivity::class.java)
            else -> Intent(context, ProxyActivity::class.java).putExtra("function", function)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // One request code per function keeps each slot's PendingIntent apart.
        return PendingIntent.getActivity(
            context,
            function.ordinal,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
