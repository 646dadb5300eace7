/*
 * Robolectric tests that drive MainActivity's records and stats tabs over a local DbHelper
 * database and check the cards, stat lines, salary estimate, card menus and, when logged in, the
 * sync with the server. Each test first seeds records of the current month with rec, which writes
 * them straight to the database. It then calls open, which saves a profile, marks onboarding done,
 * builds MainActivity and selects a tab, so the first render already holds the seeded rows. The
 * views are read through texts and driven through pickItem and edit, and the logged-in tests reach
 * the server through TestKit.api and poll with waitFor because the replies arrive on other
 * threads.
 */
package com.example.attendance

import com.example.attendance.TestKit.api
import com.example.attendance.TestKit.signUp
import com.example.attendance.TestKit.waitFor
import android.app.AlertDialog as FwDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.attendance.data.AttendanceRecord
import com.example.attendance.data.DbHelper
import com.example.attendance.data.DebtRecord
import com.example.attendance.data.Profile
import com.example.attendance.logic.ApiClient
import com.example.attendance.logic.AuthManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.YearMonth

@RunWith(RobolectricTestRunner::class)
class RecordsStatsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = DbHelper(app)
    /**
     * Every seeded date falls in this month, so the records tab shows the records without paging;
     * d(2) gives the ISO date of day 2 of this month.
     */
    private val ym = YearMonth.now()
    private fun d(day: Int) = ym.atDay(day).toString()

    /**
     * Saves the record through db and, through also, returns that same instance, so a test can
     * send the very object to the server as well.
     */
    private fun rec(day: Int, shift: String, ot: Boolean = false, amount: Double = 0.0, status: String = "pending", leave: String = "") =
        AttendanceRecord(d(day), shift, ot, "站", 0.0, "", amount, status, "", leave).also { db.saveRecord(it) }

    private fun open(tab: Int): MainActivity {
        // The start date is day 1 of the month, so every seeded day lies on or after it.
        db.saveProfile(Profile("小王", "站", isRegular = true, hasSocialSecurity = true, startDate = d(1)))
        // Without this mark, MainActivity hands over to onboarding and the tabs never show.
        OnboardingActivity.markDone(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = tab
        // Runs the posted fragment switch and UI work before any assertion reads the views.
        ShadowLooper.idleMainLooper()
        return main
    }

    /**
     * Walks the tree depth first and puts a newline after each TextView's text (EditText
     * included), so contains() can match one line; other views add nothing.
     */
    private fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString() + "\n"
        is ViewGroup -> (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) }
        else -> ""
    }

    /**
     * TestKit.api hands back either the reply object or something else, and that something becomes
     * the message of the failure.
     */
    private fun call(f: (ApiClient.ApiCallback) -> Unit): JSONObject = api(f).let { it as? JSONObject ?: throw AssertionError(it) }

    private fun pickItem(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, which, which.toLong())
        ShadowLooper.idleMainLooper()
    }

    /**
     * Child 0 is the stats card, and the record cards follow newest first.
     */
    private fun cards(main: MainActivity) = main.findViewById<LinearLayout>(R.id.recordsContainer)

    @Test
    fun recordsTabShowsTheMonthsCardsAndStatsAndPagesMonths() {
        rec(2, "通班", ot = true); rec(3, "早一"); rec(4, "请假", leave = "早班"); rec(5, "替班", amount = 150.0)
        val main = open(R.id.nav_records)
        val box = cards(main)
        // Five children are one stats card and four record cards.
        assertEquals(5, box.childCount)
        val stats = texts(box.getChildAt(0))
        listOf("通班：1 天", "早一：1 天", "请假·早班：1 天", "替班：1 天", "换班：0 次").forEach { assertTrue(it, stats.contains(it)) }
        assertTrue(texts(box.getChildAt(1)).contains("替班 ¥150（待结算）"))   // newest first
        // Index 4 is the oldest card, day 2, the only one marked as overtime.
        assertTrue(texts(box.getChildAt(4)).contains("加班"))
        main.findViewById<View>(R.id.btnNextMonth).performClick()
        // The next month has no records, so only the stats card stays and the empty view shows.
        assertEquals(1, box.childCount)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.recordsEmpty).visibility)
        main.findViewById<View>(R.id.btnPrevMonth).performClick()
        assertEquals(5, box.childCount)
        assertEquals(String.format("%d年%d月", ym.year, ym.monthValue), main.findViewById<TextView>(R.id.recordsMonthTitle).text)
    }

    @Test
    fun replacementCardMenuSettlesUnsettlesAndOpensTheEditor() {
        rec(5, "替班", amount = 150.0)
        val main = open(R.id.nav_records)
        // Item 1 toggles settlement; settling stores today's date and unsettling clears it, as the
        // asserts below check.
        cards(main).getChildAt(1).performClick(); pickItem(1)
        assertEquals("settled", db.getRecord(d(5))!!.status)
        assertEquals(LocalDate.now().toString(), db.getRecord(d(5))!!.settleDate)
        assertTrue(texts(cards(main).getChildAt(1)).contains("替班 ¥150（已结算）"))
        cards(main).getChildAt(1).performClick(); pickItem(1)
        assertEquals("pending", db.getRecord(d(5))!!.status)
        assertEquals("", db.getRecord(d(5))!!.settleDate)
        // Item 0 opens CheckinActivity in replace mode for the card's date.
        cards(main).getChildAt(1).performClick(); pickItem(0)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(CheckinActivity::class.java.name, started.component?.className)
        assertEquals("replace", started.getStringExtra(CheckinActivity.EXTRA_MODE))
        assertEquals(d(5), started.getStringExtra(CheckinActivity.EXTRA_DATE))
    }

    @Test
    fun longPressDeletesAfterConfirmation() {
        // Day 6 is saved with no amount, and the 90 comes from CheckinActivity's separate amount
        // store; the cards run stats, day 7, day 6.
        rec(6, "替班"); CheckinActivity.saveAmount(app, d(6), 90); rec(7, "晚班")
        val main = open(R.id.nav_records)
        assertTrue(texts(cards(main).getChildAt(2)).contains("替班 ¥90（待结算）"))
        // A long press asks for confirmation, and the positive button deletes both the record and
        // its stored amount.
        cards(main).getChildAt(2).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(db.getRecord(d(6)))
        assertEquals(0, CheckinActivity.amountOf(app, d(6)))
        // Left over are the stats card and the day 7 card.
        assertEquals(2, cards(main).childCount)
        assertEquals(app.getString(R.string.records_deleted), ShadowToast.getTextOfLatestToast())
    }

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun edit(main: MainActivity, id: Int, vararg values: String) {
        main.findViewById<View>(id).performClick()
        val dlg = ShadowAlertDialog.getLatestAlertDialog()
        var box = shadowOf(dlg).view as ViewGroup
        // With several fields, the EditTexts sit two levels down, in the first child of the first
        // child of the dialog view; with one field, they are direct children.
        if (values.size > 1) box = (box.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        values.forEachIndexed { i, v -> (box.getChildAt(i) as EditText).setText(v) }
        // A framework AlertDialog, fetched through ShadowAlertDialog, unlike the AppCompat list
        // dialog of pickItem.
        dlg.getButton(FwDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun statsTabShowsTheEstimateRingLegendAndBreakdown() {
        rec(1, "通班", ot = true); rec(2, "通班"); rec(3, "早一"); rec(4, "早一"); rec(5, "早一")
        // The unsettled 80 replacement on day 7 stays out of the total, and only the settled 150
        // counts.
        rec(6, "替班", amount = 150.0, status = "settled"); rec(7, "替班", amount = 80.0); rec(8, "请假")
        val main = open(R.id.nav_stats)
        // 240*2 + (120+60) + 150 settled + 200 holiday (8 days) - 478
        assertEquals("预估合计：¥532", text(main, R.id.totalSalary))
        assertEquals("¥532", text(main, R.id.statSalaryTotal))
        assertEquals("本月 6 个班次 · 加班 1 次 · 替班 2 次 · 共 8 条记录", text(main, R.id.monthSummary))
        val legend = texts(main.findViewById(R.id.pieLegend))
        // The percentages come from the seven legend counts and are cut down rather than rounded:
        // 2/7 is 28.57%, shown as 28%, and 1/7 is 14.28%, shown as 14%.
        listOf("通班 2次（28%）", "早晚班 1次（14%）", "替班 2次（28%）", "加班 1次（14%）", "请假 1次（14%）")
            .forEach { assertTrue(it, legend.contains(it)) }

        // Tapping the base salary fills salaryDetail with per-item lines, and tapping bonus
        // replaces them with a single row.
        main.findViewById<View>(R.id.baseSalary).performClick()
        val detail = texts(main.findViewById(R.id.salaryDetail))
        assertTrue(detail.contains("早一 × 3（折合 1 天 + 半天 1 次）：¥180"))
        assertTrue(detail.contains("${d(7)} 替班 ¥80（待结算）"))
        main.findViewById<View>(R.id.bonus).performClick()
        assertEquals(1, main.findViewById<LinearLayout>(R.id.salaryDetail).childCount)
        assertTrue(text(main, R.id.holidayReward).contains("+¥200"))   // 8 days: default 8-day tier
    }

    @Test
    fun statsEditorsSaveValuesThatChangeTheTotals() {
        rec(1, "通班"); rec(2, "通班")
        val main = open(R.id.nav_stats)
        // Two full days make 480.
        assertEquals("预估合计：¥2", text(main, R.id.totalSalary))   // 480 - default 478
        edit(main, R.id.socialDeduction, "400")
        // With a deduction of 400, 480 − 400 = 80.
        assertEquals("预估合计：¥80", text(main, R.id.totalSalary))
        edit(main, R.id.customReward, "100")
        assertEquals("预估合计：¥180", text(main, R.id.totalSalary))
        // Two days reach no holiday tier, so the reward shows ¥0.
        assertTrue(text(main, R.id.holidayReward).contains("：¥0"))
        // The holiday dialog has two fields, filled with 2 and 50, and the total rises from 180 to
        // 230.
        edit(main, R.id.holidayReward, "2", "50")
        assertTrue(text(main, R.id.holidayReward).contains("+¥50"))
        assertEquals("预估合计：¥230", text(main, R.id.totalSalary))
    }

    @Test
    fun loggedInSettleAndUnsettleSyncToTheServer() {
        signUp(app)
        val r = rec(5, "替班", amount = 150.0)
        // Only day 5 is sent to the server; serverStatus reads the first listed record, which is
        // day 5.
        call { ApiClient.checkin(r, app, it) }
        rec(6, "替班", amount = 60.0)   // never reached the server
        val main = open(R.id.nav_records)
        fun serverStatus() = call { ApiClient.attendanceList(ym.toString(), app, it) }
            .getJSONArray("records").getJSONObject(0).getString("status")
        // Card 1 is day 6, which the server does not know, so the sync answers 404, yet the local
        // status still turns settled.
        cards(main).getChildAt(1).performClick(); pickItem(1)
        waitFor { ShadowToast.getTextOfLatestToast() == "同步到云端失败：HTTP 404" }
        assertEquals("settled", db.getRecord(d(6))!!.status)
        // Card 2 is day 5; each toggle reaches the server, and waitFor polls until it agrees.
        cards(main).getChildAt(2).performClick(); pickItem(1)
        waitFor { serverStatus() == "settled" }
        cards(main).getChildAt(2).performClick(); pickItem(1)
        waitFor { serverStatus() == "pending" }
    }

    @Test
    fun loggedInSwapCountAndSettledDebtsComeFromTheServer() {
        signUp(app)
        call { ApiClient.swapRequest(d(9), "early1", "老李", app, it) }
        val debt = call { ApiClient.debtCreate(DebtRecord(debtorName = "老李", amount = 88.0, date = d(2)), app, it) }
        // Creates a debt of 88 on the server and settles it, which the stats tab shows later.
        call { ApiClient.debtSettle(debt.getLong("id"), d(3), app, it) }
        val main = open(R.id.nav_records)
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNav)
        // leave each tab while its request is still out: the late answer must not crash the app
        nav.selectedItemId = R.id.nav_stats; ShadowLooper.idleMainLooper()
        nav.selectedItemId = R.id.nav_records; ShadowLooper.idleMainLooper()
        // The swap count on the stats card comes from the server and arrives late, hence the
        // waiting.
        waitFor { texts(cards(main).getChildAt(0)).contains("换班：1 次") }
        assertTrue(texts(cards(main).getChildAt(0)).contains("与老李 换班 1 次"))
        nav.selectedItemId = R.id.nav_stats; ShadowLooper.idleMainLooper()
        waitFor { text(main, R.id.shiftSummary).endsWith("已结算人情债：¥88") }
    }
}
