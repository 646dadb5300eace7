/*
 * Drives check-in as a user would, through MainActivity's calendar, CheckinMenuActivity,
 * CheckinActivity and the bottom sheets opened from grid days, then reads DbHelper to see what was
 * stored. follow chains screens by building each one from the intent the previous one started.
 * click and tapDay idle the main looper so that work posted by a tap runs before anything is
 * checked. The profile's start date, set relative to today, decides duty day against rest day and
 * so whether a record is overtime. The last test signs up and checks that the record reached the
 * server.
 */
package com.example.attendance

import com.example.attendance.TestKit.api
import com.example.attendance.TestKit.signUp
import com.example.attendance.TestKit.waitFor
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.example.attendance.data.DbHelper
import com.example.attendance.data.Profile
import com.example.attendance.logic.ApiClient
import com.example.attendance.logic.AuthManager
import com.example.attendance.ui.CalendarAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import org.json.JSONObject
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
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class CheckinTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Fixed when the test instance is built. Records are keyed by this ISO date, e.g. 2025-03-08.
     */
    private val today = LocalDate.now().toString()

    /**
     * Starting today makes today a duty day, so a check-in today is not overtime.
     */
    private fun saveProfile(start: LocalDate = LocalDate.now()) =
        DbHelper(app).saveProfile(Profile(name = "小王", fixedStation = "观东", startDate = start.toString()))

    /** The app as it starts: onboarding done -> MainActivity on the calendar tab. */
    private fun home(): MainActivity {
        OnboardingActivity.markDone(app)
        // Idling after setup lets work posted while MainActivity starts finish before a test
        // touches it.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    private fun <T : android.app.Activity> follow(from: android.app.Activity, cls: Class<T>): T {
        // Takes the next intent the activity started and requires it to target cls. If nothing was
        // started, next is null and the test fails here.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next.component?.className)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /**
     * Idling after the click runs whatever the click posted to the main looper, such as a dialog
     * or a save.
     */
    private fun click(a: android.app.Activity, id: Int) { a.findViewById<View>(id).performClick(); ShadowLooper.idleMainLooper() }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Also requires the sheet to be showing, so a dismissed sheet fails the test here.
     */
    private fun sheet() = (ShadowDialog.getLatestDialog() as BottomSheetDialog).also { assertTrue(it.isShowing) }

    private fun BottomSheetDialog.shiftButton(text: String): MaterialButton {
        val rows = findViewById<LinearLayout>(R.id.shiftContainer)!!
        // The container holds rows and each row holds buttons, so both levels are flattened. A
        // missing label throws NoSuchElementException.
        return (0 until rows.childCount).flatMap { r -> (rows.getChildAt(r) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) } } }
            .map { it as MaterialButton }.first { it.text.toString() == text }
    }

    /** Taps [day]'s cell in the calendar grid, as the user opens its shift sheet. */
    private fun tapDay(main: MainActivity, day: LocalDate) {
        val grid = main.findViewById<GridView>(R.id.calendarGrid)
        // Finds the adapter position whose date is day. getChildAt counts only the children on
        // screen, hence the subtraction of firstVisiblePosition.
        val pos = (0 until grid.adapter.count).first { (grid.adapter as CalendarAdapter).dateAt(it) == day }
        grid.getChildAt(pos - grid.firstVisiblePosition).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Depth-first search that returns this view or the first descendant of the given class, or
     * null if there is none.
     */
    private fun <T : View> View.find(cls: Class<T>): T? {
        if (cls.isInstance(this)) return cls.cast(this)
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(cls)?.let { return it }
        return null
    }

    @Test
    fun checkInTodayFromTheCalendarSavesTheShiftAndShowsTheSuccessPage() {
        saveProfile()
        val main = home()
        click(main, R.id.btnCheckIn)
        val menu = follow(main, CheckinMenuActivity::class.java)
        click(menu, R.id.btnMenuDuty)
        val checkin = follow(menu, CheckinActivity::class.java)

        // The night shift opens its sub-buttons, and the second one gives 晚二.
        click(checkin, R.id.btnShiftNight)
        assertEquals(View.VISIBLE, checkin.findViewById<View>(R.id.nightSub).visibility)
        click(checkin, R.id.btnNightB)
        // 30 hours is entered, but the record stores 24.0: hours are capped at a day's length.
        checkin.findViewById<EditText>(R.id.inputHours).setText("30")
        checkin.findViewById<EditText>(R.id.inputNote).setText("顺利")
        click(checkin, R.id.btnConfirm)

        val rec = DbHelper(app).getRecord(today)!!
        assertEquals("晚二", rec.shift)
        assertEquals(24.0, rec.hours, 0.0)
        assertEquals("观东", rec.station)
        assertFalse(rec.isOvertime)
        assertEquals(View.VISIBLE, checkin.findViewById<View>(R.id.successView).visibility)
        assertEquals(View.GONE, checkin.findViewById<View>(R.id.shiftView).visibility)
        val info = checkin.findViewById<TextView>(R.id.successInfo).text.toString()
        assertTrue(info, info.contains("晚二") && info.contains("观东") && info.contains("顺利"))

        // the success page's note dialog
        click(checkin, R.id.btnAddNote)
        val d = dialog()
        // The note is entered with spaces around it, and noteOf returns it trimmed.
        d.window!!.decorView.find(EditText::class.java)!!.setText("  换了新同事 ")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("换了新同事", CheckinActivity.noteOf(app, today))
        assertTrue(checkin.findViewById<TextView>(R.id.noteDisplay).text.contains("换了新同事"))
        click(checkin, R.id.btnBackHome)
        assertTrue(checkin.isFinishing)
    }

    @Test
    fun aDayWithAnotherShiftAsksBeforeOverwriting() {
        // Starting yesterday makes today a rest day. The screen then opens with the overtime
        // title, and a shift saved today counts as overtime.
        saveProfile(start = LocalDate.now().minusDays(1)) // today is a rest day
        val main = home()
        // A different shift already saved for today makes the confirm below ask first, naming the
        // date and the old shift.
        DbHelper(app).saveRecord(com.example.attendance.data.AttendanceRecord(today, "通班", station = "观东", hours = 8.0))
        click(main, R.id.btnEntryOvertime)
        val checkin = follow(main, CheckinActivity::class.java)
        assertEquals(app.getString(R.string.shift_page_title_overtime), checkin.findViewById<TextView>(R.id.shiftPageTitle).text)

        click(checkin, R.id.btnShiftMorning)
        click(checkin, R.id.btnMorningA)
        click(checkin, R.id.btnConfirm)
        var d = dialog()
        assertTrue(d.isShowing)
        val msg = d.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(msg, msg.contains(today) && msg.contains("通班"))
        // The negative button keeps the old 通班 record and leaves the success page hidden.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("通班", DbHelper(app).getRecord(today)!!.shift)
        assertEquals(View.GONE, checkin.findViewById<View>(R.id.successView).visibility)

        click(checkin, R.id.btnConfirm)
        d = dialog()
        // The positive button overwrites it: 早一, overtime because today is a rest day, and 0 hours
        // because none were entered.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val rec = DbHelper(app).getRecord(today)!!
        assertEquals("早一", rec.shift)
        assertTrue(rec.isOvertime) // a rest day worked counts as overtime
        assertEquals(0.0, rec.hours, 0.0)
        assertEquals(View.VISIBLE, checkin.findViewById<View>(R.id.successView).visibility)
        assertTrue(checkin.findViewById<TextView>(R.id.successInfo).text.contains("加班"))
    }

    @Test
    fun tappingAGridDayRecordsEditsAndClearsItsShift() {
        // Day 10 of this month is the profile's start, so it is a duty day and the overtime switch
        // starts off.
        val day = LocalDate.now().withDayOfMonth(10)
        saveProfile(start = day)
        val main = home()

        tapDay(main, day)
        var s = sheet()
        val ot = s.findViewById<Switch>(R.id.sheetOvertime)!!
        assertFalse(ot.isChecked) // a duty day
        s.shiftButton("早一").performClick()
        ot.isChecked = true
        // The third station in the spinner. The switch set by hand makes the record overtime even
        // on a duty day.
        s.findViewById<Spinner>(R.id.sheetStation)!!.setSelection(2)
        s.findViewById<EditText>(R.id.sheetHours)!!.setText("7.5")
        s.findViewById<View>(R.id.btnSave)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(s.isShowing)
        val rec = DbHelper(app).getRecord(day.toString())!!
        // Compared as one list of strings, so a failure shows all four fields at once.
        assertEquals(listOf("早一", "新通大道", "7.5", "true"), listOf(rec.shift, rec.station, rec.hours.toString(), rec.isOvertime.toString()))

        // Tapping the same day again opens the sheet on the saved record: its hours, and its shift
        // button highlighted with white text.
        tapDay(main, day) // the sheet opens on the saved record
        s = sheet()
        assertEquals("7.5", s.findViewById<EditText>(R.id.sheetHours)!!.text.toString())
        assertEquals(android.graphics.Color.WHITE, s.shiftButton("早一").currentTextColor) // highlighted
        // Clear deletes the day's record.
        s.findViewById<View>(R.id.btnClear)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertNull(DbHelper(app).getRecord(day.toString()))

        tapDay(main, day)
        // The swap button in the sheet starts SwapActivity.
        sheet().shiftButton("⇄ 换班").performClick()
        assertEquals(SwapActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun replacementKeepsItsAmountAndLeaveItsType() {
        saveProfile()
        val main = home()
        click(main, R.id.btnCheckIn)
        val menu = follow(main, CheckinMenuActivity::class.java)
        click(menu, R.id.btnMenuReplace)
        // The replace entry opens a sheet with an amount box. Saving 150 stores 替班 with amount
        // 150.0, and amountOf also returns 150.
        var s = sheet()
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.replaceAmountBox)!!.visibility)
        s.findViewById<EditText>(R.id.sheetReplaceAmount)!!.setText("150")
        s.findViewById<View>(R.id.btnSave)!!.performClick()
        var rec = DbHelper(app).getRecord(today)!!
        assertEquals("替班", rec.shift)
        assertEquals(150.0, rec.amount, 0.0)
        assertEquals(150, CheckinActivity.amountOf(app, today))

        // A leave sheet opened from the main screen hides the overtime switch.
        click(main, R.id.btnEntryLeave)
        s = sheet()
        assertEquals(View.GONE, s.findViewById<View>(R.id.sheetOvertime)!!.visibility)
        // 晚班请假 saves 请假 with leaveType 晚班. It replaces the day's 替班, so the record's amount and
        // amountOf both drop to 0.
        s.shiftButton("晚班请假").performClick()
        s.findViewById<View>(R.id.btnSave)!!.performClick()
        rec = DbHelper(app).getRecord(today)!!
        assertEquals(listOf("请假", "晚班", "0.0"), listOf(rec.shift, rec.leaveType, rec.amount.toString()))
        assertEquals(0, CheckinActivity.amountOf(app, today)) // the replaced 替班's amount is dropped
        ShadowLooper.idleMainLooper()
        // Once the looper idles after the leave is saved, the main screen's entry buttons are
        // visible again.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnEntryDuty).visibility) // entries come back

        // the day's normal sheet, saved unchanged, keeps the leave's type; its bottom inset is added once
        tapDay(main, LocalDate.now())
        s = sheet()
        // The sheet's content view is the first child of the material design_bottom_sheet
        // container. Insets are applied to that view.
        val content = s.findViewById<View>(R.id.shiftContainer)!!.rootView.findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet).getChildAt(0)
        // A 48-pixel bottom system-bar inset. It is applied twice and must not pad the view twice.
        val bars = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 0, 0, 48)).build()
        ViewCompat.dispatchApplyWindowInsets(content, bars)
        val once = content.paddingBottom
        ViewCompat.dispatchApplyWindowInsets(content, bars) // e.g. the keyboard opens for the hours
        assertEquals(once, content.paddingBottom)
        // Saving the normal sheet unchanged must not reset the leave: the shift stays 请假 and
        // leaveType stays 晚班.
        s.findViewById<View>(R.id.btnSave)!!.performClick()
        rec = DbHelper(app).getRecord(today)!!
        assertEquals(listOf("请假", "晚班"), listOf(rec.shift, rec.leaveType))

        // the records tab's replacement card: CheckinActivity in replace mode saves the amount
        val date = "2025-03-08"
        // Replace mode for a fixed past date shows the replace view. Saving 200 stores the amount
        // and puts it in the success text.
        val replace = Robolectric.buildActivity(CheckinActivity::class.java,
            Intent(app, CheckinActivity::class.java).putExtra("mode", "replace").putExtra("date", date)).setup().get()
        assertEquals(View.VISIBLE, replace.findViewById<View>(R.id.replaceView).visibility)
        replace.findViewById<EditText>(R.id.inputAmount).setText("200")
        click(replace, R.id.btnSaveReplace)
        assertEquals(200.0, DbHelper(app).getRecord(date)!!.amount, 0.0)
        assertTrue(replace.findViewById<TextView>(R.id.successInfo).text.contains("200"))
    }

    @Test
    fun aCheckInWhileLoggedInReachesTheServer() {
        // Logs an account in, so a check-in also goes to the server after it is saved locally.
        signUp(app)

        saveProfile()
        val checkin = Robolectric.buildActivity(CheckinActivity::class.java,
            Intent(app, CheckinActivity::class.java).putExtra("mode", "normal").putExtra("date", today)).setup().get()
        click(checkin, R.id.btnShiftMorning)
        click(checkin, R.id.btnConfirm)
        assertEquals("早班", DbHelper(app).getRecord(today)!!.shift)

        // Waits until a sync toast shows, either the success one or one starting with 云端. Then it
        // requires the success toast, so a failure message ends up in the assert text.
        waitFor { ShadowToast.showedToast("已同步云端") || ShadowToast.getTextOfLatestToast()?.startsWith("云端") == true }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast("已同步云端"))
        // The first seven characters of today, e.g. 2025-03, select its month. 早班 must be stored
        // on the server as "early".
        val list = (api { ApiClient.attendanceList(today.substring(0, 7), app, it) } as JSONObject).getJSONArray("records")
        val found = (0 until list.length()).map { list.getJSONObject(it) }.firstOrNull { it.getString("date") == today }
        assertEquals("early", found!!.getString("shift"))
    }
}
