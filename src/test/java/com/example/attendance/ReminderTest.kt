/*
 * Robolectric tests for ReminderHelper's alarm chain and ReminderReceiver, checked through the
 * shadow AlarmManager and NotificationManager. Each alarm is told apart by the request code of its
 * PendingIntent: REQUEST_CODE and REQUEST_CODE2 for the evening reminders and REQUEST_CODE_ALARM
 * for the wake-up alarm. The helper fire replays an armed alarm's saved intent into a new
 * receiver, so each test decides when an alarm goes off instead of moving the clock. The profile's
 * start date steers whether tomorrow is a duty day, and the enabled flag in ReminderHelper's
 * preferences decides whether scheduling, re-arming and boot do anything.
 */
package com.example.attendance

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.example.attendance.data.DbHelper
import com.example.attendance.data.Profile
import com.example.attendance.logic.ReminderHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These getters fetch the shadow anew on each read; tomorrow is fixed once, when the test
     * instance is built.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notes get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private val tomorrow = LocalDate.now().plusDays(1)

    /** Rotation anchored so that tomorrow is a duty day (or, one day later, a rest day). */
    private fun saveProfile(dutyTomorrow: Boolean) = DbHelper(app).saveProfile(
        Profile(name = "李雷", shiftType = "甲", startDate = (if (dutyTomorrow) tomorrow else LocalDate.now()).toString())
    )

    /**
     * Gives the first scheduled alarm with that request code, or null when none is armed.
     */
    private fun armed(code: Int) =
        alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation).requestCode == code }

    /** Fires the armed alarm as AlarmManager would: its broadcast reaches ReminderReceiver. */
    private fun fire(code: Int) {
        // The !! fails the test when the alarm was never armed.
        val sent = shadowOf(armed(code)!!.operation).savedIntent
        assertEquals(ReminderReceiver::class.java.name, sent.component?.className)
        // Calls the receiver directly with the application context, with no broadcast dispatch.
        ReminderReceiver().onReceive(app, sent)
    }

    @Test
    fun reminderOnInSettingsPostsTomorrowsDutyNotificationThatOpensTheCalendarThere() {
        saveProfile(dutyTomorrow = true)
        OnboardingActivity.markDone(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btnSettings).performClick()
        ShadowLooper.idleMainLooper()
        val switch = main.findViewById<Switch>(R.id.switchReminder)
        switch.performClick(); switch.performClick() // on, then off: every alarm cancelled
        assertTrue(!ReminderHelper.isEnabled(app) && alarms.scheduledAlarms.isEmpty())
        switch.performClick()
        assertTrue(ReminderHelper.isEnabled(app))
        assertTrue(armed(ReminderHelper.REQUEST_CODE_ALARM) != null) // tomorrow is a duty day: wake alarm too
        // With no time saved, the reminder shows 21:00.
        assertEquals(app.getString(R.string.settings_reminder_time, "21:00"),
            main.findViewById<TextView>(R.id.reminderTimeText).text.toString())
        // The evening reminder posts exactly one notification, since single() fails on zero or
        // more.
        fire(ReminderHelper.REQUEST_CODE)
        val n = notes.allNotifications.single()
        assertEquals(app.getString(R.string.reminder_notif_title), n.extras.getString("android.title"))
        assertTrue(armed(ReminderHelper.REQUEST_CODE) != null) // the chain re-armed itself

        // The notification's content intent carries tomorrow's date, and launching MainActivity
        // with it opens the calendar on tomorrow's month, which differs from today's on the last
        // day of a month.
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(tomorrow.toString(), open.getStringExtra(ReminderHelper.EXTRA_OPEN_DATE))
        val shown = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(shown.findViewById<TextView>(R.id.monthTitle).text.startsWith("%d年%d月".format(tomorrow.year, tomorrow.monthValue)))
    }

    @Test
    fun restDayTomorrowOrRemindersOffPostNothingAndTheWakeAlarmFollowsDutyDays() {
        ReminderHelper.save(app, 20, 30)
        saveProfile(dutyTomorrow = false)
        // With tomorrow a rest day, scheduleDaily arms no wake alarm, but both reminder codes must
        // be armed or fire fails.
        ReminderHelper.scheduleDaily(app)
        assertTrue(armed(ReminderHelper.REQUEST_CODE_ALARM) == null)
        fire(ReminderHelper.REQUEST_CODE)
        fire(ReminderHelper.REQUEST_CODE2)
        assertTrue(notes.allNotifications.isEmpty())

        saveProfile(dutyTomorrow = true)
        ReminderHelper.scheduleDaily(app)
        assertTrue(armed(ReminderHelper.REQUEST_CODE_ALARM) != null)
        // Disabling cancels every alarm, the wake alarm included.
        ReminderHelper.disable(app)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        ReminderHelper.saveAlarm(app, 6, 30) // a new wake-up time while reminders are off arms nothing
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // A bare intent to the receiver, as a stale alarm would send, posts nothing and re-arms
        // nothing while disabled.
        ReminderReceiver().onReceive(app, Intent(app, ReminderReceiver::class.java))
        assertTrue(notes.allNotifications.isEmpty())
        assertTrue(alarms.scheduledAlarms.isEmpty()) // a disabled chain stays off
    }

    @Test
    fun bootRearmsOnlyWhenRemindersAreOn() {
        saveProfile(dutyTomorrow = true)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        ShadowLooper.idleMainLooper()
        // The enabled flag is not set yet, so the boot broadcast arms nothing.
        assertTrue(alarms.scheduledAlarms.isEmpty())

        // commit writes at once, so the boot receiver below already reads the flag as true.
        app.getSharedPreferences(ReminderHelper.PREF, 0).edit().putBoolean(ReminderHelper.KEY_ENABLED, true).commit()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED)) // through the manifest's receiver
        ShadowLooper.idleMainLooper()
        val codes = alarms.scheduledAlarms.map { shadowOf(it.operation).requestCode }.toSet()
        // Tomorrow is a duty day, so boot arms all three: both reminders and the wake alarm.
        assertEquals(setOf(ReminderHelper.REQUEST_CODE, ReminderHelper.REQUEST_CODE2, ReminderHelper.REQUEST_CODE_ALARM), codes)
        assertTrue(notes.allNotifications.isEmpty()) // boot posts nothing
    }
}
