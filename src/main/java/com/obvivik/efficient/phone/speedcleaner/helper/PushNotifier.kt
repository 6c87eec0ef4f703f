/*
 * Builds and posts the ongoing quick-action notifications. A fixed catalogue of PushInfo entries
 * is filled once, when the object is first used, with Screenshot added only from Lollipop on.
 * getSelectedPushInfos filters that catalogue by the names stored in SleepMelodyPrefs.
 * sendPushNotifications inserts a More entry at position 4 and lays out the first five entries in
 * notification 8. Positions 5 and up then go into notification 32, which uses the same layout.
 * Each slot fires the PendingIntent that PushIntents.create builds for its function.
 */
package com.obvivik.efficient.phone.speedcleaner.helper

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.obvivik.efficient.phone.speedcleaner.model.PushFunction
import com.obvivik.efficient.phone.speedcleaner.model.PushInfo
import com.qb.ad.sdk.R
import com.branevan.sleepmelody.app.DebugLog
import com.branevan.sleepmelody.app.SleepMelodyPrefs
import com.branevan.sleepmelody.app.VApp

object PushNotifier {

    /**
     * Catalogue in display order. getPushInfos returns this same list rather than a copy, so any
     * change a caller makes is seen everywhere.
     */
    private val pushInfos = ArrayList<PushInfo>()

    fun getPushInfos(): ArrayList<PushInfo> {
        return pushInfos
    }

    /**
     * Takes the first nine catalogue entries, Clean through Browser, so Data, Bluetooth and
     * Screenshot are left out.
     */
    fun getPushNames(): Set<String> {
        return pushInfos.subList(0, 9).map { it.name }.toSet()
    }

    /**
     * Builds a new More entry on each call, with the same icon for both states.
     */
    fun createMoreInfo(): PushInfo {
        return PushInfo(PushFunction.More, "More", R.mipmap.noti_more, R.mipmap.noti_more)
    }

    /**
     * The result keeps catalogue order, not the order of the stored names. A name repeated in
     * prefs still adds its entry only once. Names that match no entry are dropped.
     */
    fun getSelectedPushInfos(): ArrayList<PushInfo> {
        val names = SleepMelodyPrefs.getPushInfos()
        val selectedInfos = ArrayList<PushInfo>()
        for (info in pushInfos) {
            if (names.contains(info.name)) {
                selectedInfos.add(info)
            }
        }
        return selectedInfos
    }

    fun sendPushNotifications(context: Context, infos: ArrayList<PushInfo>) {
        DebugLog.print("PUSHABC", "sendPush1")
        val moreInfo = createMoreInfo()
        @Suppress("UNCHECKED_CAST")
        val allInfos = infos.clone() as ArrayList<PushInfo>
        // More becomes the fifth item, so the list must hold at least four entries. Example: six
        // selected entries become seven, with More at index 4.
        allInfos.add(4, moreInfo)
        val rv1 = RemoteViews(
            context.packageName,
            R.layout.notification_function
        )
        val firstLayouts = intArrayOf(
            R.id.ll1,
            R.id.ll2,
            R.id.ll3,
            R.id.ll4,
            R.id.ll5,
            R.id.ll6,
            R.id.ll7,
            R.id.ll8,
            R.id.ll9,
            R.id.ll10
        )
        val firstIcons = intArrayOf(
            R.id.iv1,
            R.id.iv2,
            R.id.iv3,
            R.id.iv4,
            R.id.iv5,
            R.id.iv6,
            R.id.iv7,
            R.id.iv8,
            R.id.iv9,
            R.id.iv10
        )
        val firstTitles = intArrayOf(
            R.id.tv1,
            R.id.tv2,
            R.id.tv3,
            R.id.tv4,
            R.id.tv5,
            R.id.tv6,
            R.id.tv7,
            R.id.tv8,
            R.id.tv9,
            R.id.tv10
        )
        var i = 0
        // The first notification has at most five slots. With seven entries, indices 0 to 4 (four
        // selected plus More) fill ll1 to ll5.
        val size1 = Math.min(5, allInfos.size)
        while (i < size1) {
            val info = allInfos[i]
            // Only slots that are used are made visible; the others keep the visibility the layout
            // gives them.
            rv1.setViewVisibility(firstLayouts[i], View.VISIBLE)
            rv1.setOnClickPendingIntent(
                firstLayouts[i],
                PushIntents.create(info.function)
            )
            // The selected-state icon is the one always shown.
            rv1.setImageViewResource(firstIcons[i], info.selectedIcon)
            rv1.setTextViewText(firstTitles[i], info.name)
            i++
        }
        // Id 8 is the first notification. Posting again with id 8 replaces it, and
        // cancelNotification removes it by the same id.
        showNotification(rv1, 8)
        sendOverflowNotification(context, allInfos)
    }

    private fun sendOverflowNotification(context: Context, infos: ArrayList<PushInfo>) {
        // Only a list of more than five entries reaches the second notification.
        if (infos.size <= 5) {
            return
        }
        DebugLog.print("PUSHABC", "sendPush2")
        val rv2 = RemoteViews(
            context.packageName,
            R.layout.notification_function
        )
        val secondLayouts = intArrayOf(
            R.id.ll1,
            R.id.ll2,
            R.id.ll3,
            R.id.ll4,
            R.id.ll5,
            R.id.ll6,
            R.id.ll7,
            R.id.ll8,
            R.id.ll9,
            R.id.ll10
        )
        val secondIcons = intArrayOf(
            R.id.iv1,
            R.id.iv2,
            R.id.iv3,
            R.id.iv4,
            R.id.iv5,
            R.id.iv6,
            R.id.iv7,
            R.id.iv8,
            R.id.iv9,
            R.id.iv10
        )
        val secondTitles = intArrayOf(
            R.id.tv1,
            R.id.tv2,
            R.id.tv3,
            R.id.tv4,
            R.id.tv5,
            R.id.tv6,
            R.id.tv7,
            R.id.tv8,
            R.id.tv9,
            R.id.tv10
        )
        // Starts at index 5 and uses that same index into the slot arrays. So entries 5 to 9 land
        // in ll6 to ll10, while ll1 to ll5 stay as the layout leaves them. Example: seven entries
        // fill ll6 and ll7.
        var i = 5
        val size2 = infos.size
        while (i < size2) {
            val info = infos[i]
            rv2.setViewVisibility(secondLayouts[i], View.VISIBLE)
            rv2.setOnClickPendingIntent(
                secondLayouts[i],
                PushIntents.create(info.function)
            )
            rv2.setImageViewResource(secondIcons[i], info.selectedIcon)
            rv2.setTextViewText(secondTitles[i], info.name)
            i++
        }
        // Id 32 keeps this notification separate from the first one.
        showNotification(rv2, 32)
    }

    fun cancelNotification(context: Context, id: Int) {
        DebugLog.print("PUSHABC", "removePush")
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(id)
    }

    fun showNotification(remoteViews: RemoteViews, id: Int) {
        // Uses the application held by VApp rather than a caller's context, so it must be set
        // before anything is posted.
        val context: Application = VApp.application!!
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Starts on channel "sp"; on Oreo and later this is replaced by "alarm" below.
        val builder = NotificationCompat.Builder(context, "sp")
        builder.setContentTitle(context.resources.getText(R.string.app_name))
        builder.setContentText(context.resources.getText(R.string.app_name))
        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setContent(remoteViews)
        // Ongoing and not auto-cancelled, so the user cannot swipe it away and a tap does not
        // remove it; only cancel by id does.
        builder.setOngoing(true)
        builder.setAutoCancel(false)
        // The priority only matters on devices without channels.
        builder.priority = NotificationCompat.PRIORITY_LOW
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("alarm")
            // Creating a channel whose id already exists adds no second channel, which is why this
            // can run on every post.
            val channel = NotificationChannel("alarm", channelName, NotificationManager.IMPORTANCE_DEFAULT)
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.setShowBadge(false)
            manager.createNotificationChannel(channel)
        }
        manager.notify(id, builder.build())
    }

    /**
     * Name shown for the "alarm" channel.
     */
    private var channelName = "self"

    /**
     * Object members initialize in textual order, so pushInfos and channelName already exist when
     * this block runs.
     */
    init {
        channelName = "self"
        pushInfos.add(
            PushInfo(
                PushFunction.Clean,
                "Clean",
                R.mipmap.noti_clean,
                R.mipmap.noti_clean_sel
            )
        )
        pushInfos.add(
            PushInfo(
                PushFunction.Boost,
                "Boost",
                R.mipmap.noti_boost,
                R.mipmap.noti_boost_sel
            )
        )
        pushInfos.add(PushInfo(PushFunction.CPU, "CPU", R.mipmap.noti_cpu, R.mipmap.noti_cpu_sel))
        pushInfos.add(
            PushInfo(
                PushFunction.Flashlight,
                "Flashlight",
                R.mipmap.noti_flashlight,
                R.mipmap.noti_flashlight_sel
            )
        )
        pushInfos.add(
            PushInfo(
                PushFunction.Camera,
                "Camera",
                R.mipmap.noti_camera,
                R.mipmap.noti_camera_sel
            )
        )
        pushInfos.add(
            PushInfo(
                PushFunction.AlarmClock,
                "Alarm Clock",
                R.mipmap.noti_alarm,
                R.mipmap.noti_alarm_sel
            )
        )
        pushInfos.add(
            PushInfo(
                PushFunction.Calendar,
                "Calendar",
                R.mipmap.noti_calendar,
                R.mipmap.noti_calendar_sel
            )
        )
        pushInfos.add(PushInfo(PushFunction.WIFI, "WIFI", R.mipmap.noti_wifi, R.mipmap.noti_wifi_sel))
        pushInfos.add(
            PushInfo(
                PushFunction.Browser,
                "Browser",
                R.mipmap.noti_browser,
                R.mipmap.noti_browser_sel
            )
        )
        pushInfos.add(PushInfo(PushFunction.Data, "Data", R.mipmap.noti_data, R.mipmap.noti_data_sel))
        pushInfos.add(
            PushInfo(
                PushFunction.Bluetooth,
                "Bluetooth",
                R.mipmap.noti_blue,
                R.mipmap.noti_blue_sel
            )
        )
        // Screenshot is offered only where ProxyActivity's capture path uses the media projection
        // API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pushInfos.add(
                PushInfo(
                    PushFunction.Screenshot,
                    "Screenshot",
                    R.mipmap.noti_screen,
                    R.mipmap.noti_screen_sel
                )
            )
        }
    }

}
