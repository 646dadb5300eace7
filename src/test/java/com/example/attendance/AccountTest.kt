package com.example.attendance

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.example.attendance.TestKit.api
import com.example.attendance.TestKit.newPhone
import com.example.attendance.TestKit.signUp
import com.example.attendance.TestKit.waitFor
import com.example.attendance.data.AttendanceRecord
import com.example.attendance.data.DbHelper
import com.example.attendance.data.ExpenseRecord
import com.example.attendance.logic.ApiClient
import com.example.attendance.logic.AuthManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import kotlin.random.Random

/** Register, log in and sync, the profile tab's account actions and shift swaps, through the app's screens, against the running stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    private val app: Context = RuntimeEnvironment.getApplication()

    @Test
    fun registerUploadsLocalRecordsAndLoginOnAFreshInstallPullsThem() {
        DbHelper(app).saveRecord(AttendanceRecord(date = "2025-03-03", shift = "早一", note = "登录前"))
        val (mc, main) = profileTab()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.loginCard).visibility)

        val reg = openLogin(main)
        assertEquals(View.GONE, reg.binding.inputNameLayout.visibility)
        assertEquals(View.GONE, reg.binding.btnRegister.visibility)
        reg.binding.textToggleMode.performClick()
        val phone = newPhone()
        val name = "注册" + Random.nextInt(1_000_000)
        reg.binding.inputPhone.setText(phone)
        reg.binding.inputPassword.setText("secret1")
        reg.binding.inputName.setText(name)
        reg.binding.btnRegister.performClick()
        waitFor { reg.isFinishing }
        mc.pause().resume()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.userCard).visibility)
        assertEquals(name, main.findViewById<TextView>(R.id.tvUserName).text.toString())
        assertEquals(phone, main.findViewById<TextView>(R.id.tvUserPhone).text.toString())

        // the same user on a fresh install: nothing local, logged out
        AuthManager.clear(app)
        DbHelper(app).clearAttendance()
        mc.pause().resume()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.loginCard).visibility)
        val login = openLogin(main)
        login.binding.inputPhone.setText(phone)
        login.binding.inputPassword.setText("wrong12")
        login.binding.btnLogin.performClick()
        waitFor { login.binding.btnLogin.isEnabled }
        assertEquals("HTTP 401", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing || AuthManager.isLoggedIn(app))

        login.binding.inputPassword.setText("secret1")
        login.binding.btnLogin.performClick()
        waitFor { login.isFinishing }
        val back = DbHelper(app).getRecord("2025-03-03")!!
        assertEquals("早一" to "登录前", back.shift to back.note)
        assertEquals(name, AuthManager.name(app))
    }

    @Test
    fun registerChecksPhonePasswordAndNameBeforeSending() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val b = login.binding
        b.textToggleMode.performClick()
        fun attempt(phone: String, pw: String, name: String): Triple<CharSequence?, CharSequence?, CharSequence?> {
            listOf(b.inputPhone, b.inputPassword, b.inputName).forEach { it.error = null }
            b.inputPhone.setText(phone); b.inputPassword.setText(pw); b.inputName.setText(name)
            b.btnRegister.performClick()
            assertTrue(b.btnRegister.isEnabled) // nothing was sent
            return Triple(b.inputPhone.error, b.inputPassword.error, b.inputName.error)
        }
        assertEquals("手机号需为11位数字", attempt("23800138000", "secret1", "甲").first)
        assertEquals("手机号需为11位数字", attempt("138001380001", "secret1", "甲").first)
        assertEquals("手机号需为11位数字", attempt("1380013800", "secret1", "甲").first)
        assertEquals("密码至少6位", attempt(" 13800138000 ", "  12345  ", "甲").second)
        assertEquals("请输入姓名", attempt("13800138000", "123456", "   ").third)
        assertFalse(AuthManager.isLoggedIn(app))
        // the status-bar inset is added to the top padding once, however often insets come
        val bars = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 60, 0, 0)).build()
        ViewCompat.dispatchApplyWindowInsets(b.root, bars)
        val once = b.root.paddingTop
        ViewCompat.dispatchApplyWindowInsets(b.root, bars) // e.g. the keyboard opens
        assertEquals(once, b.root.paddingTop)
    }

    @Test
    fun profileChangesPasswordBindsPhoneAndLogsOut() {
        val (phone, _) = signUp(app)
        val (_, main) = profileTab()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.userCard).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.securitySection).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.loginCard).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.incompleteBanner).visibility)
        assertEquals("版本 2.0", main.findViewById<TextView>(R.id.tvVersion).text.toString())

        fun changePwd(old: String, new: String): String? {
            main.findViewById<View>(R.id.rowChangePwd).performClick()
            answer(old, new)
            return ShadowToast.getTextOfLatestToast()
        }
        ShadowToast.reset()
        assertEquals(app.getString(R.string.profile_dialog_new_pwd), changePwd("secret1", "12345"))
        ShadowToast.reset()
        changePwd("nope123", "secret2")
        waitFor { ShadowToast.shownToastCount() > 0 }
        assertEquals("HTTP 403", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        changePwd("secret1", "secret2")
        waitFor { ShadowToast.shownToastCount() > 0 }
        assertEquals(app.getString(R.string.profile_change_pwd_ok), ShadowToast.getTextOfLatestToast())
        assertEquals("HTTP 401", api { ApiClient.login(phone, "secret1", app, it) })

        val newPhone = newPhone()
        ShadowToast.reset()
        main.findViewById<View>(R.id.rowBindPhone).performClick()
        answer(newPhone)
        waitFor { ShadowToast.shownToastCount() > 0 }
        assertEquals(app.getString(R.string.profile_bind_ok), ShadowToast.getTextOfLatestToast())
        assertTrue(api { ApiClient.login(newPhone, "secret2", app, it) } is JSONObject)

        main.findViewById<View>(R.id.btnLogout).performClick()
        answer()
        assertFalse(AuthManager.isLoggedIn(app))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.loginCard).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnLogout).visibility)
    }

    @Test
    fun deletingTheAccountLogsOut() {
        val (phone, _) = signUp(app)
        val (mc, main) = profileTab()
        main.findViewById<View>(R.id.rowDeleteAccount).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the user leaves right after confirming, before the server can answer
        android.os.Handler(app.mainLooper).post { mc.pause().stop().destroy() }
        ShadowLooper.idleMainLooper()
        assertTrue(main.isDestroyed)
        waitFor { !AuthManager.isLoggedIn(app) }
        val (_, again) = profileTab()
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.loginCard).visibility)
        assertEquals(View.GONE, again.findViewById<View>(R.id.userCard).visibility)
        assertEquals("HTTP 401", api { ApiClient.login(phone, "secret1", app, it) })
    }

    @Test
    fun loginUploadsWholeExpensesAndARefusedUploadKeepsTheOfflineRows() {
        val (phone, _) = signUp(app)
        AuthManager.clear(app)
        val db = DbHelper(app)
        db.saveExpenses(listOf(ExpenseRecord(amount = 30.0, date = "2025-03-03", startPoint = "火车站", endPoint = "机场", price = 28.5,
            status = "settled", settleDate = "2025-03-31")))
        fun login() {
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            login.binding.inputPhone.setText(phone)
            login.binding.inputPassword.setText("secret1")
            login.binding.btnLogin.performClick()
            waitFor { login.isFinishing }
        }
        login()
        val e = db.getAllExpenses().single() // as pulled back from the server
        assertEquals(listOf("火车站", "机场", "28.5", "settled", "2025-03-31"), listOf(e.startPoint, e.endPoint, e.price.toString(), e.status, e.settleDate))

        AuthManager.clear(app)
        db.saveRecord(AttendanceRecord(date = "2025-03-04", note = "离线"))
        db.saveRecord(AttendanceRecord(date = "2025-02-30")) // a row the server refuses
        login()
        assertEquals("离线", db.getRecord("2025-03-04")!!.note)
    }

    @Test
    fun completeInfoAndInfoRowOpenSettings() {
        AuthManager.saveLogin(app, "local-only", 1, "13800138000", "张三")
        for (id in listOf(R.id.btnCompleteInfo, R.id.profileInfoRow)) {
            val (_, main) = profileTab()
            main.findViewById<View>(id).performClick()
            ShadowLooper.idleMainLooper()
            assertEquals("settings", main.supportFragmentManager.findFragmentById(R.id.container)?.tag)
        }
    }

    @Test
    fun swapNeedsLoginThenSendsAndListsWithCheckinState() {
        val guest = Robolectric.buildActivity(SwapActivity::class.java).setup().get()
        guest.findViewById<EditText>(R.id.inputPartner).setText("某人")
        guest.findViewById<View>(R.id.btnSendSwap).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(guest).nextStartedActivity.component?.className)

        val (_, me) = signUp(app)
        DbHelper(app).saveRecord(AttendanceRecord(date = "2026-03-15"))
        val swap = Robolectric.buildActivity(SwapActivity::class.java).setup().get()
        val list = swap.findViewById<ListView>(R.id.lvRecords)
        val partner = "对班" + Random.nextInt(1_000_000)
        for ((day, shiftPos) in listOf(15 to 2, 16 to 6)) {
            TestKit.pickDate(swap.findViewById(R.id.btnPickDate), java.time.LocalDate.of(2026, 3, day))
            swap.findViewById<Spinner>(R.id.spinnerShift).setSelection(shiftPos)
            swap.findViewById<EditText>(R.id.inputPartner).setText(partner)
            swap.findViewById<View>(R.id.btnSendSwap).performClick()
            waitFor { list.adapter?.count == day - 14 }
        }
        assertTrue(swap.findViewById<TextView>(R.id.txtSwapDate).text.startsWith("2026-03-16"))
        fun row(i: Int, id: Int) = (list.adapter.getView(i, null, list).findViewById<TextView>(id)).text.toString()
        // newest date first
        assertEquals("2026-03-16  周一", row(0, R.id.txtSwapDate))
        assertEquals("通班", row(0, R.id.txtSwapShiftBadge))
        assertEquals("我未打卡", row(0, R.id.txtSwapCheckin))
        assertEquals("2026-03-15  周日", row(1, R.id.txtSwapDate))
        assertEquals("晚一", row(1, R.id.txtSwapShiftBadge))
        assertEquals("$me → $partner（对方）", row(1, R.id.txtSwapParties))
        assertEquals("已生效", row(1, R.id.txtSwapStatusBadge))
        assertEquals("✓ 我已打卡", row(1, R.id.txtSwapCheckin))
        assertEquals("", swap.findViewById<EditText>(R.id.inputPartner).text.toString())
    }

    // ---------- helpers ----------

    private fun profileTab(): Pair<ActivityController<MainActivity>, MainActivity> {
        OnboardingActivity.markDone(app)
        val mc = Robolectric.buildActivity(MainActivity::class.java).setup()
        mc.get().findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_profile
        ShadowLooper.idleMainLooper()
        return mc to mc.get()
    }

    private fun openLogin(main: MainActivity): LoginActivity {
        main.findViewById<View>(R.id.btnLogin).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    /** Fills the latest dialog's text fields in order and presses its positive button. */
    private fun answer(vararg texts: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val edits = mutableListOf<EditText>()
        fun walk(v: View) {
            if (v is EditText) edits += v
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(dialog.window!!.decorView)
        texts.forEachIndexed { i, t -> edits[i].setText(t) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }
}
