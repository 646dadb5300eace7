/*
 * Robolectric tests for SettingsFragment inside MainActivity, covering the profile form, theme,
 * dark mode and font, JSON backup export and import through document intents, the update check,
 * the account section, and the reminder and wake alarm controls. Each test marks onboarding done,
 * builds MainActivity and usually opens settings through the toolbar button with openSettings,
 * which asserts that SettingsFragment is in the container. The helpers v, click and type act
 * through the controller's get() on every call, and click idles the main looper so each click's
 * effects land before the next line. Night mode is a process-wide static, so the theme test
 * restores it in a finally block.
 */
package com.example.attendance

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.AlarmClock
import android.provider.Settings
import android.view.View
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.example.attendance.data.AttendanceRecord
import com.example.attendance.data.DbHelper
import com.example.attendance.data.Profile
import com.example.attendance.data.StationList
import com.example.attendance.logic.AuthManager
import com.example.attendance.logic.ReminderHelper
import com.example.attendance.logic.ThemeHelper
import com.example.attendance.ui.SettingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Builds a new DbHelper on each read, so each assertion reads what the app last wrote.
     */
    private val db get() = DbHelper(app)

    /** MainActivity after onboarding, then the toolbar's settings button, as a user gets there. */
    private fun start(): ActivityController<MainActivity> {
        OnboardingActivity.markDone(app)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun openSettings(): ActivityController<MainActivity> {
        val c = start()
        c.get().findViewById<View>(R.id.btnSettings).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(c.get().supportFragmentManager.findFragmentById(R.id.container) is SettingsFragment)
        return c
    }

    private fun <T : View> ActivityController<MainActivity>.v(id: Int): T = get().findViewById(id)
    private fun ActivityController<MainActivity>.click(id: Int) { v<View>(id).performClick(); ShadowLooper.idleMainLooper() }
    private fun ActivityController<MainActivity>.type(id: Int, s: String) = v<TextView>(id).setText(s)
    /**
     * Null when no toast has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun profileSavedInSettingsUnlocksCheckIn() {
        val c = start()
        c.click(R.id.btnCheckIn) // no profile yet: sent to Settings
        assertEquals(app.getString(R.string.settings_need), toast())
        assertTrue(c.get().supportFragmentManager.findFragmentById(R.id.container) is SettingsFragment)

        c.type(R.id.inputName, "李雷")
        // Position 3 is saved as StationList.STATIONS[3].
        c.v<Spinner>(R.id.inputStation).setSelection(3)
        c.v<Switch>(R.id.switchRegular).isChecked = true
        // Choosing 乙 also changes the start date label.
        c.click(R.id.rbB)
        assertEquals(app.getString(R.string.settings_start_label_b), c.v<TextView>(R.id.startDateLabel).text.toString())
        TestKit.pickDate(c.v(R.id.btnPickDate), java.time.LocalDate.of(2024, 1, 15))
        assertEquals("2024-01-15", c.v<TextView>(R.id.startDateText).text.toString())
        c.type(R.id.inputBirthday, "1990-05-06")
        c.click(R.id.btnSave)
        assertEquals(app.getString(R.string.settings_saved), toast())
        // The social switch was left off and the seventh field stays empty.
        assertEquals(Profile("李雷", StationList.STATIONS[3], true, false, "乙", "2024-01-15", "", "1990-05-06"), db.getProfile())

        c.v<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_calendar
        ShadowLooper.idleMainLooper()
        c.click(R.id.btnCheckIn)
        // With a saved profile, check-in opens CheckinMenuActivity instead of settings.
        assertEquals(CheckinMenuActivity::class.java.name, shadowOf(c.get()).nextStartedActivity.component?.className)
    }

    @Test
    fun profileFormRefusesBadInputAndKeepsTheImportedStartDateB() {
        // The seventh field holds a second date, which must come through a later save unchanged,
        // as the last assertion checks.
        db.saveProfile(Profile("韩梅梅", StationList.STATIONS[5], false, true, "乙", "2024-03-01", "2024-03-04", ""))
        val c = openSettings()
        assertEquals("韩梅梅", c.v<TextView>(R.id.inputName).text.toString())
        assertEquals(5, c.v<Spinner>(R.id.inputStation).selectedItemPosition)
        assertTrue(c.v<RadioButton>(R.id.rbB).isChecked && c.v<Switch>(R.id.switchSocial).isChecked)
        assertEquals("2024-03-01", c.v<TextView>(R.id.startDateText).text.toString())

        c.type(R.id.inputName, "  ")
        c.type(R.id.inputBirthday, "1990-02-30")
        // The blank name and the impossible 30 February each set an error, and the stored profile
        // stays as it was.
        c.click(R.id.btnSave)
        assertEquals(app.getString(R.string.settings_name_hint), c.v<TextInputLayout>(R.id.layoutName).error)
        assertEquals(app.getString(R.string.settings_birthday_invalid), c.v<TextInputLayout>(R.id.layoutBirthday).error)
        assertEquals("韩梅梅", db.getProfile()!!.name)

        c.type(R.id.inputName, "韩梅")
        // An empty birthday is accepted, and the saved profile keeps the seeded seventh field.
        c.type(R.id.inputBirthday, "")
        c.click(R.id.btnSave)
        assertNull(c.v<TextInputLayout>(R.id.layoutName).error)
        assertEquals(Profile("韩梅", StationList.STATIONS[5], false, true, "乙", "2024-03-01", "2024-03-04", ""), db.getProfile())
    }

    /**
     * Robolectric keeps AppCompat's static list of live activities for the whole run, holding those that
     * earlier tests left running: a night-mode change would recreate them too. Keeps only [keep]'s.
     */
    private fun onlyLiveActivity(keep: AppCompatDelegate?) {
        val cls = AppCompatDelegate::class.java
        val lock = cls.getDeclaredField("sActivityDelegatesLock").apply { isAccessible = true }.get(null)!!
        @Suppress("UNCHECKED_CAST")
        val live = cls.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<WeakReference<AppCompatDelegate>>
        // References are compared by identity, so with keep null every entry goes, and with a
        // delegate every other entry goes, cleared ones included.
        synchronized(lock) { live.removeAll { it.get() !== keep } }
    }

    @Test
    fun themeDarkModeAndFontAreStoredAndApplied() = try { themeDarkModeAndFont() } finally {
        // the next tests start in light mode: night mode back to NO with no activity left to recreate
        onlyLiveActivity(null)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    private fun themeDarkModeAndFont() {
        var c = openSettings()
        val chips = c.v<android.widget.LinearLayout>(R.id.themeContainer)
        assertEquals(ThemeHelper.themes.size + 1, chips.childCount)
        // Takes the theme after today's index, wrapping at the end, so locking it is a real
        // change; with 5 themes and index 4, pick is 0.
        val pick = (ThemeHelper.currentIndex(app) + 1) % ThemeHelper.themes.size // not today's auto theme
        chips.getChildAt(pick + 1).performClick() // chip 0 is daily auto, then the themes in order
        ShadowLooper.idleMainLooper()
        assertTrue(!ThemeHelper.isAuto(app) && ThemeHelper.lockedIndex(app) == pick)
        // The toolbar background is expected to be a plain ColorDrawable, so the cast fails
        // otherwise.
        val toolbarColor = (c.v<View>(R.id.toolbar).background as android.graphics.drawable.ColorDrawable).color
        assertEquals(ThemeHelper.themes[pick].bgHeader, toolbarColor) // the recreated activity wears it

        // Settings is opened again before its hint and font controls are read.
        c.click(R.id.btnSettings)
        assertTrue(c.v<TextView>(R.id.themeHint).text.contains(ThemeHelper.themes[pick].name))
        c.click(R.id.rbFontLarge)
        assertEquals("large", ThemeHelper.fontName(app))
        // The large font maps to a font scale of 1.1.
        assertEquals(1.1f, c.get().resources.configuration.fontScale, 0.001f)

        c.click(R.id.btnSettings)
        assertTrue(c.v<RadioButton>(R.id.rbFontLarge).isChecked)
        // Only this activity's delegate stays in the static list, so the dark switch recreates
        // only this activity.
        onlyLiveActivity(c.get().delegate)
        c.click(R.id.switchDark)
        assertTrue(ThemeHelper.isDark(app))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // In dark mode, the navigation bar takes the locked theme's dark page color.
        assertEquals(ThemeHelper.themes[pick].darkBgPage, c.get().window.navigationBarColor)
        // A new MainActivity keeps night mode and the font scale, and the asserts below check
        // both.
        c = Robolectric.buildActivity(MainActivity::class.java).setup() // a later start keeps all three
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(1.1f, c.get().resources.configuration.fontScale, 0.001f)
    }

    @Test
    fun exportThenImportRoundTripsProfileAndRecords() {
        val profile = Profile("王五", StationList.STATIONS[1], true, true, "甲", "2024-02-02", "", "1988-12-01")
        val recs = listOf(
            AttendanceRecord(date = "2024-02-02", shift = "通班", isOvertime = false, station = "观东", hours = 8.0, note = "a\"b"),
            AttendanceRecord(date = "2024-02-05", shift = "早一", isOvertime = true, station = "万安", hours = 4.5, note = "")
        )
        db.saveProfile(profile); recs.forEach { db.saveRecord(it) }
        val c = openSettings()
        val uri = Uri.parse("content://docs/backup.json")
        val written = ByteArrayOutputStream()
        // Whatever the export writes to this uri collects in written.
        shadowOf(app.contentResolver).registerOutputStream(uri, written)

        c.click(R.id.btnExport)
        val out = shadowOf(c.get()).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, out.action)
        assertEquals("application/json", out.type)
        // Hands back the uri as if the user had picked a file in the create-document screen.
        shadowOf(c.get()).receiveResult(out, Activity.RESULT_OK, Intent().setData(uri))
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.settings_export_done), toast())

        // The same uri now reads back the exported bytes.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(written.toByteArray()))
        // Replaces the profile and the records, so the import has to overwrite both, and the extra
        // record must not survive.
        db.saveProfile(Profile(name = "别人")); db.clearAttendance()
        db.saveRecord(AttendanceRecord(date = "2024-03-01", shift = "晚班", isOvertime = false, station = "松林"))
        c.click(R.id.btnImport)
        val pick = shadowOf(c.get()).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
        shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.settings_import_done), toast())
        assertEquals(profile, db.getProfile())
        // The records are compared field by field on these six fields only, not as whole objects.
        assertEquals(recs.map { listOf(it.date, it.shift, it.isOvertime, it.station, it.hours, it.note) },
            db.getAllRecords().map { listOf(it.date, it.shift, it.isOvertime, it.station, it.hours, it.note) })
        assertEquals("王五", c.v<TextView>(R.id.inputName).text.toString()) // the form is refilled
    }

    @Test
    fun importRefusesFilesThatAreNoBackup() {
        db.saveProfile(Profile(name = "留着"))
        db.saveRecord(AttendanceRecord(date = "2024-03-01", shift = "晚班"))
        val c = openSettings()
        // Three bad files: valid JSON lacking the two fields, text that is no JSON, and a records
        // array with a string entry.
        for ((text, msg) in listOf(
            """{"app":"打个卡吧","version":1}""" to "JSON 中缺少 profile/records 字段，不是有效的备份文件",
            "not json" to "解析失败：",
            """{"profile":{"name":"别人"},"records":[{"date":"2024-01-01","shift":"早班"},"坏"]}""" to "解析失败："
        )) {
            val uri = Uri.parse("content://docs/other.json")
            shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(text.toByteArray()))
            c.click(R.id.btnImport)
            val pick = shadowOf(c.get()).nextStartedActivityForResult.intent
            shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
            ShadowLooper.idleMainLooper()
            // Only the start is compared, since a parse failure appends the exception text after
            // the message.
            assertTrue(toast()!!, toast()!!.startsWith(app.getString(R.string.settings_import_fail, msg)))
        }
        // No failed import touched the profile.
        assertEquals("留着", db.getProfile()!!.name)
        assertEquals(listOf("2024-03-01"), db.getAllRecords().map { it.date }) // a broken entry restores nothing
    }

    @Test
    fun checkUpdateAgainstTheStandInSaysLatest() {
        val c = openSettings()
        c.click(R.id.btnCheckUpdate)
        // showedToast looks at every toast shown so far, because the latest one may already be the
        // reply.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.settings_aux_checking))) // the reply may already be in
        val latest = app.getString(R.string.settings_aux_latest)
        // up to 30 s: the first TLS handshake is slow on a loaded machine
        repeat(600) { if (toast() == latest) return@repeat; Thread.sleep(50); ShadowLooper.idleMainLooper() }
        assertEquals(latest, toast())
    }

    @Test
    fun accountSectionsReminderTimesAndSystemAlarm() {
        val c = openSettings()
        // logged out: login; logged in (back from LoginActivity): go to the profile tab
        assertEquals(app.getString(R.string.settings_account_not_login), c.v<TextView>(R.id.accountStatus).text.toString())
        c.click(R.id.btnAccountLogin)
        assertEquals(LoginActivity::class.java.name, shadowOf(c.get()).nextStartedActivity.component?.className)
        // Saves a login directly, and pause and resume make the fragment refresh the account line.
        AuthManager.saveLogin(app, "tok", 7, "13800001111", "小明")
        c.pause().resume()
        assertEquals(app.getString(R.string.settings_account_logged, "小明", "13800001111"), c.v<TextView>(R.id.accountStatus).text.toString())
        // a header folds its panel
        c.click(R.id.headerProfile)
        assertEquals(View.GONE, c.v<View>(R.id.profilePanel).visibility)
        c.click(R.id.headerProfile)
        assertEquals(View.VISIBLE, c.v<View>(R.id.profilePanel).visibility)
        // (goToProfile itself is not clicked: fragment_profile is written in another worktree)
        assertEquals(app.getString(R.string.settings_account_go_profile), c.v<TextView>(R.id.btnAccountLogin).text.toString())

        // exact alarms not allowed: the hint shows and leads to the system page; allowed: hidden
        val hint = c.v<View>(R.id.reminderExactHint)
        // Robolectric starts with exact alarms not allowed, so the hint shows.
        assertEquals(View.VISIBLE, hint.visibility)
        c.click(R.id.reminderExactHint)
        val go = shadowOf(c.get()).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, go.action)
        // The system page is opened for this app's own package uri.
        assertEquals("package:com.example.attendance", go.dataString)
        // A static switch on the shadow; resuming the activity rereads it and hides the hint.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        c.pause().resume()
        assertEquals(View.GONE, hint.visibility)

        // the wake alarm time through dialog_time_picker, then handed to the clock app
        c.click(R.id.btnPickAlarmTime)
        val dlg = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's two NumberPickers set the hour and minute, and the positive button stores
        // 06:45.
        dlg.findViewById<NumberPicker>(R.id.hourPicker)!!.value = 6
        dlg.findViewById<NumberPicker>(R.id.minutePicker)!!.value = 45
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(6 to 45, ReminderHelper.alarmHour(app) to ReminderHelper.alarmMinute(app))
        assertEquals(app.getString(R.string.settings_alarm_time, "06:45"), c.v<TextView>(R.id.alarmTimeText).text.toString())
        c.click(R.id.btnSetSystemAlarm)
        // No app answers ACTION_SET_ALARM yet, so a toast shows instead of an activity start.
        assertEquals(app.getString(R.string.settings_alarm_no_app), toast())
        // Registers an app that answers the alarm intent, so the next click starts it with the
        // stored hour and minutes.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(AlarmClock.ACTION_SET_ALARM),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "clock"; name = "Set" } })
        c.click(R.id.btnSetSystemAlarm)
        val set = shadowOf(c.get()).nextStartedActivity
        assertEquals(AlarmClock.ACTION_SET_ALARM, set.action)
        assertEquals(6 to 45, set.getIntExtra(AlarmClock.EXTRA_HOUR, -1) to set.getIntExtra(AlarmClock.EXTRA_MINUTES, -1))
    }
}
