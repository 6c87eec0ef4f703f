/*
 * Keeps the app's persisted settings and counters in one SharedPreferences file, opened by init
 * and reached only through the private getValue and putValue helpers. Each public accessor pairs a
 * fixed key with a typed default, and the default's runtime type decides which SharedPreferences
 * getter is used, so a Long value needs a Long default such as 0L. Set-valued entries are read,
 * copied into a list, changed and written back as new sets. The daily push-clean counter depends
 * on the stored last-clean date: setPushLastCleanDate has to be called with the current day, or
 * the next count read resets the count to 0.
 */
package com.branevan.sleepmelody.app

import android.content.Context
import android.content.SharedPreferences
import com.obvivik.efficient.phone.speedcleaner.helper.PushNotifier
import java.util.Calendar

object SleepMelodyPrefs {
    /**
     * Null until init runs; every helper dereferences it with !!, so any accessor called before
     * init throws a NullPointerException.
     */
    private var prefs: SharedPreferences? = null

    // 上次清理时间
    private val lastCleanTimeKey = "key_last_clean_time"

    // 上次加速时间
    private val lastBoostTimeKey = "key_last_boost_time"

    // 上次降温时间
    private val lastCoolTimeKey = "key_last_cool_time"

    // 上次省电时间
    private val lastBatteryOptTimeKey = "key_last_battery_opt_time"

    // 上次病毒查杀时间
    private val lastVirusTimeKey = "key_last_virus_time"

    // 通知黑名单
    private val notificationBlackKey = "key_notification_black"

    // GPU名字
    private val gpuNameKey = "key_gpu_name"

    // GPU制造商
    private val gpuManufacturerKey = "key_gpu_manufacturer"

    // 状态栏推送
    private val switchPushKey = "key_switch_push"

    // 状态栏信息
    private val pushInfosKey = "key_push_infos"

    // 检测应用安装
    private val checkInstallAppKey = "key_check_install_app"

    // 实时检查内存
    private val checkRamRealtimeKey = "key_check_ram_realtime"

    // 状态栏推送进程上次清理的日期
    private val pushLastCleanDateKey = "key_push_last_clean_date"

    // 今天状态栏推送进程清理次数
    private val todayPushCleanCountKey = "key_today_push_clean_count"

    // 高占用通知进展
    private val checkRamLimitProgressKey = "key_check_ram_limit_progress"

    // 进程白名单
    private val processWhiteListKey = "key_process_white_list"

    // 安装时间
    private val installTimeKey = "key_install_time"

    private val cleanJunkKey = "key_clean_junk"

    private val aboutDialogShownKey = "key_has_show_about_dialog"

    /**
     * Must run before any other member; a later call reopens the same private file and replaces
     * the reference.
     */
    fun init(context: Context) {
        prefs = context.getSharedPreferences("appconfig.xml", Context.MODE_PRIVATE)
    }

    /**
     * Reads the current total (0L if never written) and stores the sum, so the key holds a running
     * total rather than the last amount.
     */
    fun addCleanJunk(cleanJunk: Long) {
        putValue(cleanJunkKey, getCleanJunk() + cleanJunk)
    }

    fun getCleanJunk(): Long {
        return getValue(cleanJunkKey, 0L) as Long
    }

    /**
     * Only the first call writes a timestamp; later calls return at the contains check, so the
     * stored value is the time of the first call.
     */
    fun initInstallTime() {
        // 已记录过安装时间则不再覆盖
        if (prefs!!.contains(installTimeKey)) return
        putValue(installTimeKey, System.currentTimeMillis())
    }

    //隔多少天
    fun getInstallDays(): Int {
        // 获取当前时间的毫秒数
        val currentTimeInMillis = System.currentTimeMillis()

        // 读取安装时间，未记录时视为当前时间
        val install = getValue(installTimeKey, currentTimeInMillis) as Long

        // 计算毫秒数转为天数的除数，24小时 * 60分钟 * 60秒 * 1000毫秒
        val millisToDaysDivisor = 24 * 60 * 60 * 1000

        // 安装当天算作第1天
        return ((System.currentTimeMillis() - install) / millisToDaysDivisor).toInt() + 1
    }

    fun setAboutDialogShown(aboutDialogShown: Boolean) {
        putValue(aboutDialogShownKey, aboutDialogShown)
    }

    fun isAboutDialogShown(): Boolean {
        return getValue(aboutDialogShownKey, false) as Boolean
    }

    fun setCheckRamRealtime(checkRamRealtime: Boolean) {
        putValue(checkRamRealtimeKey, checkRamRealtime)
    }

    /**
     * Defaults to true, so realtime RAM checking counts as enabled until it is set to false.
     */
    fun isCheckRamRealtime(): Boolean {
        return getValue(checkRamRealtimeKey, true) as Boolean
    }

    fun addProcessWhiteList(pkg: String) {
        // 创建原始集合的可修改副本
        val modifiableList = getProcessWhiteList().toMutableList()
        // Adding a package that is already present puts a duplicate in the list, but toSet on the
        // next line collapses it, so the stored set is unchanged.
        modifiableList.add(pkg)
        // A new set is written rather than the instance returned by getStringSet, which
        // SharedPreferences callers must not modify.
        putValue(processWhiteListKey, modifiableList.toSet())
    }

    fun removeProcessWhiteList(pkg: String) {
        val modifiableList = getProcessWhiteList().toMutableList()
        // Removing a package that is absent leaves the list as it is, and the same contents are
        // written back.
        modifiableList.remove(pkg)
        putValue(processWhiteListKey, modifiableList.toSet())
    }

    fun getProcessWhiteList(): Set<String> {
        // The unchecked cast holds because getValue takes the getStringSet branch for a Set
        // default; the empty HashSet is returned when nothing has been stored.
        return getValue(processWhiteListKey, hashSetOf<String>()) as Set<String>
    }


    /**
     * Must use the same format as todayDate(). Calendar.MONTH is zero-based and the parts are
     * separated, so MONTH 2 and DAY_OF_MONTH 9 append "-2-9".
     */
    fun setPushLastCleanDate(date: Calendar) {
        putValue(
            pushLastCleanDateKey,
            "${date[Calendar.YEAR]}-${date[Calendar.MONTH]}-${date[Calendar.DAY_OF_MONTH]}"
        )
    }

    /**
     * Returns the string written by setPushLastCleanDate; getTodayPushCleanCount compares it
     * verbatim with todayDate.
     */
    fun getPushLastCleanDate(): String {
        return getValue(pushLastCleanDateKey, "") as String
    }

    // 当前日期，格式与上次清理日期一致
    private fun todayDate(): String {
        // Calendar.getInstance uses the default time zone, so the day boundary follows local time.
        val calendar = Calendar.getInstance()
        return "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH]}-${calendar[Calendar.DAY_OF_MONTH]}"
    }


    // 更新今天状态栏推送进程清理的次数
    fun incrementTodayPushCleanCount() {
        // 获取当前计数，并增加1
        val count = getTodayPushCleanCount() + 1
        // 保存更新后的计数
        putValue(todayPushCleanCountKey, count)
    }

    // 获取今天状态栏推送进程清理的次数
    fun getTodayPushCleanCount(): Int {
        // 判断是不是今天
        val lastCleanDate = getPushLastCleanDate()
        val currentDate = todayDate()

        // Plain string comparison: any stored date other than today's, such as yesterday's, resets
        // the stored count to 0 as a side effect of this read. Because
        // incrementTodayPushCleanCount reads through this method, the first increment on a new day
        // stores 1.
        if (lastCleanDate != currentDate) {
            // 如果不是今天，将计数重置为0
            putValue(todayPushCleanCountKey, 0)
            return 0
        }

        // Reached only when the last clean date is today; returns 0 if no count has been stored
        // yet.
        return getValue(todayPushCleanCountKey, 0) as Int
    }


    /**
     * Replaces the whole blacklist with the given set; it is not merged with earlier entries.
     */
    fun setNotificationBlack(pkgs: Set<String>) {
        putValue(notificationBlackKey, pkgs)
    }

    fun setSwitchPush(switchPush: Boolean) {
        putValue(switchPushKey, switchPush)
    }

    fun isSwitchPushOn(): Boolean {
        return getValue(switchPushKey, false) as Boolean
    }

    fun setCheckRamLimitProgress(high: Int) {
        putValue(checkRamLimitProgressKey, high)
    }

    fun getCheckRamLimitProgress(): Int {
        // This default is returned until setCheckRamLimitProgress stores a value.
        return getValue(checkRamLimitProgressKey, 81) as Int
    }

    /**
     * As with the whitelist methods, duplicates collapse when the list becomes a set. When nothing
     * is stored yet, the copy starts from PushNotifier.getPushNames(), so the first add or remove
     * writes those names plus or minus funName.
     */
    fun addPushInfo(funName: String) {
        // 获取原始集合的副本，因为我们需要修改它
        val modifiableList = getPushInfos().toMutableList()
        // 对副本进行修改
        modifiableList.add(funName)
        // 将修改后的集合转换回Set并保存
        putValue(pushInfosKey, modifiableList.toSet())
    }

    fun removePushInfo(funName: String) {
        // 获取原始集合的副本，因为我们需要修改它
        val modifiableList = getPushInfos().toMutableList()
        // 对副本进行修改
        modifiableList.remove(funName)
        // 将修改后的集合转换回Set并保存
        putValue(pushInfosKey, modifiableList.toSet())
    }

    fun getPushInfos(): Set<String> {
        // Until addPushInfo or removePushInfo writes the key, every call returns the set from
        // PushNotifier.getPushNames().
        return getValue(pushInfosKey, PushNotifier.getPushNames()) as Set<String>
    }


    fun getNotificationBlack(): Set<String> {
        return getValue(notificationBlackKey, setOf<String>()) as Set<String>
    }

    fun setGpuManufacturer(gpuManufacturer: String) {
        putValue(gpuManufacturerKey, gpuManufacturer)
    }

    fun getGpuManufacturer(): String {
        return getValue(gpuManufacturerKey, "") as String
    }

    fun setGpuName(gpuName: String) {
        putValue(gpuNameKey, gpuName)
    }

    fun getGpuName(): String {
        return getValue(gpuNameKey, "") as String
    }

    fun setLastVirusTime(lastVirusTime: Long) {
        putValue(lastVirusTimeKey, lastVirusTime)
    }

    fun getLastVirusTime(): Long {
        return getValue(lastVirusTimeKey, 0L) as Long
    }

    fun setLastCoolTime(lastCoolTime: Long) {
        putValue(lastCoolTimeKey, lastCoolTime)
    }

    fun getLastCoolTime(): Long {
        return getValue(lastCoolTimeKey, 0L) as Long
    }

    fun setLastBoostTime(lastBoostTime: Long) {
        putValue(lastBoostTimeKey, lastBoostTime)
    }

    fun getLastBoostTime(): Long {
        return getValue(lastBoostTimeKey, 0L) as Long
    }

    fun setLastBatteryOptTime(lastBatteryOptTime: Long) {
        putValue(lastBatteryOptTimeKey, lastBatteryOptTime)
    }

    fun getLastBatteryOptTime(): Long {
        return getValue(lastBatteryOptTimeKey, 0L) as Long
    }

    fun setCheckInstallApp(checkInstallApp: Boolean) {
        putValue(checkInstallAppKey, checkInstallApp)
    }

    fun isCheckInstallApp(): Boolean {
        // Defaults to true, like isCheckRamRealtime.
        return getValue(checkInstallAppKey, true) as Boolean
    }

    fun setLastCleanTime(lastCleanTime: Long) {
        putValue(lastCleanTimeKey, lastCleanTime)
    }

    fun getLastCleanTime(): Long {
        // Like the other last-time getters, returns 0L when the key has never been written.
        return getValue(lastCleanTimeKey, 0L) as Long
    }

    /**
     * Picks the getter from the runtime type of default: passing 0 instead of 0L for a Long key
     * would call getInt and make the caller's as Long cast fail. Any other default type returns
     * null, which the callers' non-null casts would reject.
     */
    private fun getValue(name: String, default: Any): Any? {
        return when (default) {
            is String -> prefs!!.getString(name, default)
            is Int -> prefs!!.getInt(name, default)
            is Float -> prefs!!.getFloat(name, default)
            is Long -> prefs!!.getLong(name, default)
            is Boolean -> prefs!!.getBoolean(name, default)
            is Set<*> -> prefs!!.getStringSet(name, default as Set<String>)
            else -> null
        }
    }

    private fun putValue(name: String, value: Any) {
        val editor = prefs!!.edit()
        // A value of any other type matches no branch, so nothing is stored, though apply still
        // runs.
        when (value) {
            is String -> editor.putString(name, value)
            is Int -> editor.putInt(name, value)
            is Float -> editor.putFloat(name, value)
            is Long -> editor.putLong(name, value)
            is Boolean -> editor.putBoolean(name, value)
            is Set<*> -> editor.putStringSet(name, value as Set<String>)
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getValue already sees the new value.
        editor.apply()
    }
}
