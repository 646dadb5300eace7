/*
 * Checks the shift rules behind check-in. These are the duty-day alternation from a profile's
 * start date, the mapping between shift labels and API codes, how CheckinActivity overwrites an
 * existing day, and what the check-in screens do without a profile. Activities are built through
 * Robolectric with "mode" and "date" extras. Separate DbHelper instances see the same stored
 * profile and records.
 */
package com.example.attendance

import android.content.Intent
import android.view.View
import com.example.attendance.data.AttendanceRecord
import com.example.attendance.data.DbHelper
import com.example.attendance.data.Profile
import com.example.attendance.data.ShiftRule
import com.example.attendance.logic.ApiClient
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class CheckinRulesTest {

    /**
     * A getter, so each use asks Robolectric for the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setup() runs the activity through creation to resumed, so any check made in onCreate, such
     * as finishing, has already happened when get() returns.
     */
    private fun checkin(mode: String, date: String) = Robolectric.buildActivity(CheckinActivity::class.java,
        Intent(app, CheckinActivity::class.java).putExtra("mode", mode).putExtra("date", date)).setup().get()

    @Test
    fun dutyDaysAlternateFromTheStartDateAndShift乙IsOneDayLater() {
        // Both profiles start on 2024-02-27. For 甲 that day is a duty day, and 乙's effective start
        // falls one day later. Duty days alternate in both directions, so 02-25, two days earlier,
        // is also a duty day for 甲.
        val jia = Profile(shiftType = "甲", startDate = "2024-02-27").effectiveStartDate()
        val yi = Profile(shiftType = "乙", startDate = "2024-02-27").effectiveStartDate()
        val days = listOf("2024-02-25", "2024-02-26", "2024-02-27", "2024-02-28", "2024-02-29", "2024-03-01")
        assertEquals(listOf(true, false, true, false, true, false), days.map { ShiftRule.isDutyDay(LocalDate.parse(it), jia) })
        assertEquals(listOf(false, true, false, true, false, true), days.map { ShiftRule.isDutyDay(LocalDate.parse(it), yi) })
        // 乙 with its own start date uses it as given
        assertEquals("2024-03-05", Profile(shiftType = "乙", startDate = "2024-02-27", startDateB = "2024-03-05").effectiveStartDate())
        // an unset start date counts every day as a duty day
        assertTrue(ShiftRule.isDutyDay(LocalDate.parse("2024-03-02"), Profile(shiftType = "乙").effectiveStartDate()))
    }

    @Test
    fun shiftLabelsMapToApiCodesAndBack() {
        val labels = listOf("通班", "早班", "晚班", "早一", "早二", "晚一", "晚二", "请假", "替班")
        // Each label maps to its API code through apiShift, and fromApiShift must turn every code
        // back into the same label.
        val codes = labels.map { AttendanceRecord(shift = it).apiShift }
        assertEquals(listOf("full", "early", "late", "early1", "early2", "late1", "late2", "leave", "replacement"), codes)
        assertEquals(labels, codes.map { AttendanceRecord.fromApiShift(it) })
        // what the server sends back for a leave keeps its leave type
        val back = ApiClient.parseAttendance(JSONArray("""[{"date":"2025-03-08","shift":"leave","leave_shift":"late"}]""")).single()
        assertEquals(listOf("请假", "晚班"), listOf(back.shift, back.leaveType))
    }

    @Test
    fun sameShiftOverwritesWithoutAskingAndReplacementKeepsItsSettlement() {
        // A start date of 2025-03-01 makes 03-01 and 03-03 duty days and 03-02 a rest day.
        DbHelper(app).saveProfile(Profile(name = "小王", fixedStation = "观东", startDate = "2025-03-01"))
        val db = DbHelper(app)
        // An existing 通班 record with 8 hours. Confirming the day with 10 hours must replace it
        // without any dialog, since the shift is unchanged.
        db.saveRecord(AttendanceRecord("2025-03-02", "通班", hours = 8.0))
        val a = checkin("normal", "2025-03-02")
        a.findViewById<android.widget.EditText>(R.id.inputHours).setText("10")
        a.findViewById<View>(R.id.btnConfirm).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(10.0, db.getRecord("2025-03-02")!!.hours, 0.0)

        // a settled 替班 saved again through Skip keeps its settlement and its stored amount
        db.saveRecord(AttendanceRecord("2025-03-03", "替班", amount = 120.0, status = "settled", settleDate = "2025-03-31"))
        // The amount is also stored through CheckinActivity's own helper, next to the record's
        // amount field.
        CheckinActivity.saveAmount(app, "2025-03-03", 120)
        val r = checkin("replace", "2025-03-03")
        // Skip saves the day again as 替班. The record must keep settled, its settle date and 120.0,
        // and is not overtime.
        r.findViewById<View>(R.id.btnSkipReplace).performClick()
        ShadowLooper.idleMainLooper()
        val rec = db.getRecord("2025-03-03")!!
        assertEquals(listOf("替班", "settled", "2025-03-31", "120.0"), listOf(rec.shift, rec.status, rec.settleDate, rec.amount.toString()))
        assertFalse(rec.isOvertime) // 2025-03-03 is a duty day from 2025-03-01
    }

    @Test
    fun withoutAProfileTheCheckinScreensSendTheUserToSettings() {
        val menu = Robolectric.buildActivity(CheckinMenuActivity::class.java).setup().get()
        // With no profile saved, none of the three entries starts an activity or opens a dialog.
        // Each shows the settings_need toast instead.
        for (id in listOf(R.id.btnMenuDuty, R.id.btnMenuReplace, R.id.btnMenuLeave)) menu.findViewById<View>(id).performClick()
        assertNull(shadowOf(menu).nextStartedActivity)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(app.getString(R.string.settings_need), ShadowToast.getTextOfLatestToast())

        // In normal mode without a profile, CheckinActivity is already finishing after setup and
        // has stored nothing for the date.
        assertTrue(checkin("normal", "2025-03-02").isFinishing)
        assertNull(DbHelper(app).getRecord("2025-03-02"))
    }
}
