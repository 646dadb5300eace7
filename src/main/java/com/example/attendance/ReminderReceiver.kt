/*
 * Handles both the boot broadcast and the daily reminder alarm. On boot it only re-arms the alarm.
 * Otherwise it checks whether tomorrow is a duty day for the stored profile, posts a notification
 * if so, and schedules the next alarm. If anything throws, it logs the error and, when reminders
 * are enabled, still tries to reschedule.
 */
package com.example.attendance

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.example.attendance.data.DbHelper
import com.example.attendance.logic.ReminderHelper
import com.example.attendance.data.ShiftRule

import java.time.LocalDate

class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            handle(context, intent)
        } catch (e: Exception) {
            Log.w("ReminderReceiver", "onReceive failed: ${e.message}", e)
            // Safety net: keep the daily chain alive even if this alarm crashed.
            try {
                if (ReminderHelper.isEnabled(context)) ReminderHelper.scheduleDaily(context)
            } catch (_: Exception) {
            }
        }
    }

    private fun handle(context: Context, intent: Intent) {
        // After a reboot, alarms are wiped — re-schedule, no notification on boot.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            if (ReminderHelper.isEnabled(context)) {
                ReminderHelper.ensureChannel(context)
                ReminderHelper.scheduleDaily(context)
            }
            return
        }

        // When reminders are disabled this returns before scheduleDaily, so the chain is not
        // re-armed.
        if (!ReminderHelper.isEnabled(context)) return

        val appCtx  = context.applicationContext
        val profile = DbHelper(appCtx).getProfile()
        // Without a finished profile nothing is posted, but the chain is still re-armed.
        if (profile == null || profile.name.isEmpty()) {  // user not finished setup yet
            ReminderHelper.scheduleDaily(context); return
        }

        // Uses the device's default time zone, so an alarm firing on Monday evening checks
        // Tuesday.
        val tomorrow = LocalDate.now().plusDays(1)
        if (ShiftRule.isDutyDay(tomorrow, profile.effectiveStartDate())) {
            ReminderHelper.ensureChannel(context)
            ReminderHelper.notifyTomorrowDuty(context)
        }

        // Keep the daily alarm chain alive.
        ReminderHelper.scheduleDaily(context)
    }
}
