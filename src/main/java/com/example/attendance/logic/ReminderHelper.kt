/*
 * Keeps two daily reminder times and one wake-up alarm time in shared preferences and turns them
 * into AlarmManager alarms that broadcast to ReminderReceiver. Every save method writes its keys
 * and then reruns scheduleDaily, which, while reminders are enabled, re-arms both reminders at
 * their next occurrence and arms the alarm clock only when tomorrow is a duty day, cancelling it
 * otherwise. The same next-day check drives a quiet launcher-badge notification, while
 * notifyTomorrowDuty posts a high-priority reminder; both open MainActivity with tomorrow's date
 * as an extra. On Android O and later, ensureChannel has to have run before notifyTomorrowDuty,
 * because that is the only place its channel is created.
 */
package com.example.attendance.logic

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.example.attendance.MainActivity
import com.example.attendance.R
import com.example.attendance.ReminderReceiver
import com.example.attendance.data.DbHelper
import com.example.attendance.data.ShiftRule

import java.time.LocalDate
import java.util.Calendar

/** 闹钟管理；支持早/晚两个提醒 + 一个系统闹钟 + 桌面角标 */
object ReminderHelper {

    /**
     * All settings live in one private preferences file.
     */
    const val PREF = "reminder_prefs"
    const val KEY_ENABLED = "reminder_enabled"
    const val KEY_HOUR = "reminder_hour"
    const val KEY_MINUTE = "reminder_minute"
    const val KEY_HOUR2 = "reminder_hour2"
    const val KEY_MINUTE2 = "reminder_minute2"
    const val KEY_ALARM_HOUR = "alarm_hour"
    const val KEY_ALARM_MINUTE = "alarm_minute"

    /**
     * The three alarms use the same receiver Intent with no extras, so only these request codes
     * keep their PendingIntents apart.
     */
    const val REQUEST_CODE = 1001
    const val REQUEST_CODE2 = 1002
    const val REQUEST_CODE_ALARM = 1003
    const val CHANNEL_ID = "duty_reminder"
    const val CHANNEL_BADGE = "duty_badge"
    const val BADGE_NOTIF_ID = 2002
    /**
     * Carries tomorrow's date as LocalDate.toString() text, for example "2024-05-02".
     */
    const val EXTRA_OPEN_DATE = "extra_open_date"

    /**
     * Defaults apply until the first save: first reminder 21:00, second 21:30, wake-up alarm
     * 07:00.
     */
    fun hour(context: Context): Int =
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getInt(KEY_HOUR, 21)

    fun minute(context: Context): Int =
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getInt(KEY_MINUTE, 0)

    fun hour2(context: Context): Int =
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getInt(KEY_HOUR2, 21)

    fun minute2(context: Context): Int =
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getInt(KEY_MINUTE2, 30)

    fun alarmHour(context: Context): Int =
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getInt(KEY_ALARM_HOUR, 7)

    fun alarmMinute(context: Context): Int =
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getInt(KEY_ALARM_MINUTE, 0)

    /**
     * Unlike save and saveSecond, this leaves KEY_ENABLED unchanged and only reschedules, so with
     * reminders off nothing is armed.
     */
    fun saveAlarm(context: Context, hour: Int, minute: Int) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_ALARM_HOUR, hour)
            .putInt(KEY_ALARM_MINUTE, minute)
            .apply()
        scheduleDaily(context)
    }

    fun isEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false)

    /**
     * Saving the first time also switches reminders on, and apply() writes asynchronously, but the
     * in-memory prefs already hold the new values when scheduleDaily reads them.
     */
    fun save(context: Context, hour: Int, minute: Int) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ENABLED, true)
            .putInt(KEY_HOUR, hour)
            .putInt(KEY_MINUTE, minute)
            .apply()
        scheduleDaily(context)
    }

    fun saveSecond(context: Context, hour: Int, minute: Int) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ENABLED, true)
            .putInt(KEY_HOUR2, hour)
            .putInt(KEY_MINUTE2, minute)
            .apply()
        scheduleDaily(context)
    }

    /**
     * Turning reminders off clears the flag and then cancels both reminders and the system alarm.
     */
    fun disable(context: Context) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ENABLED, false)
            .apply()
        cancel(context)
    }

    /** 同时安排两个每日提醒 + 判断明天是否本班再安排系统闹钟 */
    fun scheduleDaily(context: Context) {
        // With reminders switched off, disable has cancelled everything and nothing is re-armed.
        if (!isEnabled(context)) return
        // Reusing a request code yields a matching PendingIntent, so AlarmManager replaces the
        // earlier alarm instead of adding another.
        scheduleReminder(context, REQUEST_CODE, hour(context), minute(context))
        scheduleReminder(context, REQUEST_CODE2, hour2(context), minute2(context))
        // The duty check runs now, against LocalDate.now() plus one day; if it is false, any
        // pending wake-up alarm is removed.
        if (isTomorrowDuty(context)) scheduleSystemAlarm(context)
        else cancelSystemAlarm(context)
    }

    private fun scheduleReminder(context: Context, reqCode: Int, hour: Int, minute: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pi = pendingIntent(context, reqCode)
        val triggerAt = nextTrigger(hour, minute)

        // From Android S, exact alarms need user permission; without it this falls back to an
        // inexact alarm that can still fire in Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
        } else {
            try {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
            } catch (_: SecurityException) {
                // Covers the case where the exact call is refused anyway, so the reminder is still
                // set, only less precisely.
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
            }
        }
    }

    private fun scheduleSystemAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pi = pendingIntent(context, REQUEST_CODE_ALARM)
        val h = alarmHour(context)
        val m = alarmMinute(context)
        val triggerAt = nextTrigger(h, m)

        // setAlarmClock also needs exact-alarm permission on S and later, hence the same inexact
        // fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
        } else {
            try {
                // Request code 1004 keeps this show intent separate from the other PendingIntents;
                // the system uses it when the user taps the upcoming alarm.
                val showIntent = PendingIntent.getActivity(
                    context, 1004,
                    Intent(context, MainActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                // An alarm clock is shown to the user as the next alarm and fires at the exact
                // time.
                alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(triggerAt, showIntent), pi)
            } catch (_: SecurityException) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
            }
        }
    }

    /** 明天是否本班日 */
    fun isTomorrowDuty(context: Context): Boolean {
        // With no stored profile, or one without a name, tomorrow never counts as a duty day.
        val profile = DbHelper(context).getProfile() ?: return false
        if (profile.name.isEmpty()) return false
        // The duty decision is left to ShiftRule, given tomorrow's date and the profile's
        // effective start date.
        return ShiftRule.isDutyDay(LocalDate.now().plusDays(1), profile.effectiveStartDate())
    }

    /**
     * 这个方法检查明天是否本班，然后用一个低优先级的通知来设置角标数字。
     */
    fun updateLauncherBadge(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // 建一个角标频道（本身不响）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every call; recreating a channel with an existing ID keeps it and does not
            // reset the user's settings.
            nm.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_BADGE, "明日本班角标", NotificationManager.IMPORTANCE_LOW
                ).apply {
                    description = "明天是本班日时在启动器图标显示角标提醒"
                    enableVibration(false)
                    setShowBadge(true) // 启动器角标支持
                }
            )
        }

        // When tomorrow is not a duty day, this removes the badge notification posted by an
        // earlier call and returns.
        if (!isTomorrowDuty(context)) {
            // 明天不上班 → 撤掉角标
            nm.cancel(BADGE_NOTIF_ID)
            return
        }

        // 明天本班 → 发一个低调的角标通知（点一下打开 App 到明天页面）
        val openIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed when starting from a non-activity context; CLEAR_TOP reuses an
            // open MainActivity instead of stacking a new one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            val tomorrow = LocalDate.now().plusDays(1)
            putExtra(EXTRA_OPEN_DATE, tomorrow.toString())
        }
        // Request code 1005 keeps this activity PendingIntent apart from the others, and
        // FLAG_UPDATE_CURRENT refreshes the date extra on each call.
        val pi = PendingIntent.getActivity(
            context, 1005, openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(context, CHANNEL_BADGE)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(context.getString(R.string.badge_notif_title))
            .setContentText(context.getString(R.string.badge_notif_text))
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setAutoCancel(true)
            .setContentIntent(pi)
            .setNumber(1) // 角标数字
            .setShowWhen(false)
        // The fixed ID means each call replaces the previous badge notification instead of adding
        // one.
        nm.notify(BADGE_NOTIF_ID, builder.build())
    }

    private fun cancelSystemAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Cancelling matches by an equal PendingIntent, so rebuilding it with the same request
        // code finds the scheduled alarm.
        alarmManager.cancel(pendingIntent(context, REQUEST_CODE_ALARM))
    }

    private fun cancel(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Each request code is cancelled separately because each one is a distinct alarm.
        alarmManager.cancel(pendingIntent(context, REQUEST_CODE))
        alarmManager.cancel(pendingIntent(context, REQUEST_CODE2))
        cancelSystemAlarm(context)
    }

    /**
     * Returns the next wall-clock time at hour:minute in the default time zone. Example: at 22:10,
     * asking for 21:00 gives today's 21:00, which is already past, so it moves to tomorrow's
     * 21:00; asking for 23:00 stays today.
     */
    private fun nextTrigger(hour: Int, minute: Int): Long {
        val cal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // The test uses <=, so a time equal to the current instant also moves to the next day and
        // never fires immediately.
        if (cal.timeInMillis <= System.currentTimeMillis()) cal.add(Calendar.DAY_OF_YEAR, 1)
        return cal.timeInMillis
    }

    private fun pendingIntent(context: Context, reqCode: Int): PendingIntent {
        // FLAG_IMMUTABLE is required on Android S and later; FLAG_UPDATE_CURRENT returns the
        // existing PendingIntent for the same request code.
        return PendingIntent.getBroadcast(
            context,
            reqCode,
            Intent(context, ReminderReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // High importance lets the reminder make sound and appear as a heads-up.
            nm.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID, "明日本班提醒",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "每天提醒明天是否本班"
                    enableVibration(true)
                }
            )
        }
    }

    fun notifyTomorrowDuty(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The date is taken when the notification is built, so it opens the day after it was
        // posted.
        val tomorrow = LocalDate.now().plusDays(1)

        val openIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(EXTRA_OPEN_DATE, tomorrow.toString())
        }
        // This is an activity PendingIntent, so it does not clash with the broadcast that uses the
        // same request code.
        val pi = PendingIntent.getActivity(
            context,
            REQUEST_CODE_ALARM,
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(context.getString(R.string.reminder_notif_title))
            .setContentText(context.getString(R.string.reminder_notif_text))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(context.getString(R.string.reminder_notif_text))
            )
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setAutoCancel(true)
            .setContentIntent(pi)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        // A full-screen intent can open MainActivity directly over the lock screen; it uses its
        // own request code so it stays separate from the content intent and from the alarm
        // clock's show intent (1004), whose update would drop the date extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val fs = PendingIntent.getActivity(
                context,
                1006,
                openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            builder.setFullScreenIntent(fs, true)
        }
        // ID 2001 differs from BADGE_NOTIF_ID, so the reminder and the badge can be shown together
        // and each one replaces only itself.
        nm.notify(2001, builder.build())
    }
}
