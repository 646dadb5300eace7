package com.example.attendance

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.example.attendance.data.AttendanceRecord
import com.example.attendance.data.DbHelper
import com.example.attendance.data.ShiftRule
import com.example.attendance.databinding.ActivityCheckinBinding
import com.example.attendance.logic.ApiClient
import com.example.attendance.logic.AuthManager
import com.example.attendance.logic.Haptic
import com.example.attendance.logic.ThemeHelper
import com.example.attendance.logic.ThemeSpec
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.random.Random
import org.json.JSONObject

/** 签到页：选班次 →（早班/晚班可选细分）→ 确认打卡；替班模式可填写金额。 */
class CheckinActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCheckinBinding
    private lateinit var db: DbHelper
    /**
     * The day being checked in, set once in onCreate. Every record, amount and note for this page
     * is keyed by dateKey(), its ISO yyyy-MM-dd form.
     */
    private lateinit var date: LocalDate
    /**
     * Holds one of the MODE_* values from the intent. Only MODE_REPLACE switches to the amount
     * view; MODE_OVERTIME only changes the shift page title.
     */
    private var mode = MODE_NORMAL
    /**
     * The top-level shift choice. It starts as 通班 and changes only through pickShift.
     */
    private var selectedShift: String = "通班"
    /**
     * The sub-choice under 早班 or 晚班. pickShift clears it whenever another top-level shift is
     * chosen, so an old sub-choice never carries over.
     */
    private var morningDetail: String? = null
    private var nightDetail: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val theme = ThemeHelper.current(this)
        window.statusBarColor = theme.primary
        window.navigationBarColor = Color.WHITE

        binding = ActivityCheckinBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 顶部状态栏内边距只加一次
        var topInsetApplied = false
        // The flag captured by this lambda makes sure the status bar height is added to the top
        // padding only once. Without it, each new insets dispatch would push the content further
        // down. Returning CONSUMED stops the insets from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(binding.shiftView) { v, insets ->
            if (!topInsetApplied) {
                topInsetApplied = true
                val top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
                v.setPadding(v.paddingLeft, v.paddingTop + top, v.paddingRight, v.paddingBottom)
            }
            WindowInsetsCompat.CONSUMED
        }

        db = DbHelper(applicationContext)
        mode = intent.getStringExtra(EXTRA_MODE) ?: MODE_NORMAL
        // A missing or malformed date extra makes parse throw, so the page falls back to today
        // instead of crashing.
        date = runCatching { LocalDate.parse(intent.getStringExtra(EXTRA_DATE)) }
            .getOrElse { LocalDate.now() }

        // A profile with a name is required. Without one the activity shows a hint and finishes
        // before any listener is wired, so later code can rely on the profile existing.
        val profile = db.getProfile()
        if (profile == null || profile.name.isEmpty()) {
            Toast.makeText(this, R.string.settings_need, Toast.LENGTH_SHORT).show()
            finish(); return
        }

        // Builds the heading shown on both views from the year, month and day numbers plus the
        // weekday character from weekdayCn.
        val dateCn = "${date.year}年${date.monthValue}月${date.dayOfMonth}日 · 周${weekdayCn(date)}"
        // Replace mode never calls setupShiftView, so the shift buttons stay unwired. Saving
        // happens only through the two replace buttons.
        when (mode) {
            MODE_REPLACE -> {
                binding.shiftView.visibility = View.GONE
                binding.replaceView.visibility = View.VISIBLE
                binding.replaceDateText.text = dateCn
                setupReplaceListeners()
            }
            else -> setupShiftView(dateCn, theme, profile.fixedStation)
        }
    }

    private fun setupShiftView(dateCn: String, theme: ThemeSpec, fixedStation: String) {
        binding.shiftView.visibility = View.VISIBLE
        binding.shiftDateText.text = dateCn
        binding.shiftPageTitle.text = getString(
            if (mode == MODE_OVERTIME) R.string.shift_page_title_overtime else R.string.shift_page_title
        )

        // 班次选择
        binding.btnShiftFull.setOnClickListener { Haptic.light(this); pickShift("通班") }
        // Choosing 早班 fades in its sub-options and hides the night sub-options. The 晚班 listener
        // below does the same in mirror image.
        binding.btnShiftMorning.setOnClickListener { Haptic.light(this); pickShift("早班"); binding.morningSub.visibility = View.VISIBLE; binding.morningSub.animate().alpha(1f).setDuration(200).start(); binding.nightSub.visibility = View.GONE }
        binding.btnShiftNight.setOnClickListener   { Haptic.light(this); pickShift("晚班"); binding.nightSub.visibility = View.VISIBLE; binding.nightSub.animate().alpha(1f).setDuration(200).start(); binding.morningSub.visibility = View.GONE }

        // 早班子选项
        binding.btnMorningA.setOnClickListener { Haptic.light(this); pickMorningDetail("早一") }
        binding.btnMorningB.setOnClickListener { Haptic.light(this); pickMorningDetail("早二") }

        // 晚班子选项
        binding.btnNightA.setOnClickListener { Haptic.light(this); pickNightDetail("晚一") }
        binding.btnNightB.setOnClickListener { Haptic.light(this); pickNightDetail("晚二") }

        // 确认按钮
        binding.btnConfirm.setOnClickListener {
            Haptic.light(this)
            // Resolves the label to store. 早班 with a sub-choice stores that sub-choice (早一 or 早二),
            // and 早班 without one stores 早班. 晚班 stores its sub-choice or falls back to 晚班. Anything
            // else stores selectedShift as is. For example, tapping 晚班 then 晚二 saves 晚二.
            val shift = if (selectedShift == "早班"&&morningDetail!=null) morningDetail!!
                        else if (selectedShift=="晚班") nightDetail ?: selectedShift
                        else selectedShift
            saveAndSuccess(shift, fixedStation)
        }

        // 初始隐藏子选项
        binding.morningSub.visibility = View.GONE
        binding.nightSub.visibility = View.GONE
        // Selecting 通班 here paints the buttons, so one option already looks selected before the
        // first tap.
        pickShift("通班")
        binding.shiftDetail.visibility = View.VISIBLE
    }

    /**
     * Clears the sub-choice of any shift that is no longer selected, then repaints the three shift
     * buttons.
     */
    private fun pickShift(name: String) { selectedShift = name
        if (name != "早班") morningDetail = null
        if (name != "晚班") nightDetail = null
        refreshShiftButtons()
    }
    private fun pickMorningDetail(name: String) { morningDetail = name; refreshMorningChips() }
    private fun pickNightDetail(name: String) { nightDetail = name; refreshNightChips() }

    /**
     * Builds new drawables on each call. The selected background is a top-left to bottom-right
     * gradient from primaryDark to a darkened copy of it. Only one button matches selectedShift,
     * so the shared selBg is never applied twice.
     */
    private fun refreshShiftButtons() {
        val theme = ThemeHelper.current(this)
        val gradColors = intArrayOf(theme.primaryDark, darken(theme.primaryDark))
        val selBg = GradientDrawable(GradientDrawable.Orientation.TL_BR, gradColors).apply { cornerRadius = dp(20).toFloat() }
        val unselBg = GradientDrawable().apply { cornerRadius = dp(20).toFloat(); setColor(0xFFF0E6DC.toInt()) }
        val white = 0xFFFFFFFF.toInt()
        val gray = 0xFF5A4A4A.toInt()

        fun refreshStyle(btn: View, title: TextView, sub: TextView, selected: Boolean) {
            btn.background = if (selected) selBg else unselBg
            title.setTextColor(if (selected) white else gray)
            sub.setTextColor(if (selected) white else gray)
        }
        refreshStyle(binding.btnShiftFull,   binding.shiftFullTitle,   binding.shiftFullSub,   selectedShift == "通班")
        refreshStyle(binding.btnShiftMorning, binding.shiftMorningTitle, binding.shiftMorningSub, selectedShift == "早班")
        refreshStyle(binding.btnShiftNight,  binding.shiftNightTitle,  binding.shiftNightSub,  selectedShift == "晚班")
    }

    /**
     * Multiplies each RGB channel by f and returns an opaque colour, because Color.rgb drops the
     * alpha. For example, a channel of 200 with f = 0.78 becomes 156. The clamp to 255 matters
     * only if f is above 1.
     */
    private fun darken(c: Int, f: Float = 0.78f) = Color.rgb(((c shr 16 and 0xFF) * f).toInt().coerceAtMost(255), ((c shr 8 and 0xFF) * f).toInt().coerceAtMost(255), ((c and 0xFF) * f).toInt().coerceAtMost(255))

    private fun refreshMorningChips() {
        val theme = ThemeHelper.current(this)
        // A chip is filled with primaryDark and white text when selected, otherwise with the
        // neutral fill and dark text. Both states are bold.
        fun style(tv: TextView, sel: Boolean) { tv.background = GradientDrawable().apply { cornerRadius = dp(50).toFloat(); setColor(if (sel) theme.primaryDark else 0xFFF0E6DC.toInt()) }; tv.setTextColor(if (sel) 0xFFFFFFFF.toInt() else 0xFF5A4A4A.toInt()); tv.setTypeface(null, Typeface.BOLD) }
        style(binding.btnMorningA, morningDetail == "早一"); style(binding.btnMorningB, morningDetail == "早二")
    }
    private fun refreshNightChips() {
        val theme = ThemeHelper.current(this)
        fun style(tv: TextView, sel: Boolean) { tv.background = GradientDrawable().apply { cornerRadius = dp(50).toFloat(); setColor(if (sel) theme.primaryDark else 0xFFF0E6DC.toInt()) }; tv.setTextColor(if (sel) 0xFFFFFFFF.toInt() else 0xFF5A4A4A.toInt()); tv.setTypeface(null, Typeface.BOLD) }
        style(binding.btnNightA, nightDetail == "晚一"); style(binding.btnNightB, nightDetail == "晚二")
    }

    /**
     * Skip saves 替班 without touching the stored amount. Save first writes the typed amount, where
     * blank or non-numeric input becomes 0. That write must come before saveAndSuccess, because
     * doSave reads the amount back through amountOf, and SharedPreferences.apply updates the
     * in-memory values at once.
     */
    private fun setupReplaceListeners() {
        binding.btnSkipReplace.setOnClickListener { Haptic.light(this); saveAndSuccess("替班", db.getProfile()?.fixedStation ?: "") }
        binding.btnSaveReplace.setOnClickListener {
            Haptic.light(this)
            saveAmount(this, dateKey(), binding.inputAmount.text.toString().trim().toIntOrNull() ?: 0)
            saveAndSuccess("替班", db.getProfile()?.fixedStation ?: "")
        }
    }

    /**
     * Returns silently if the profile has disappeared. Overtime is decided by ShiftRule from the
     * date and the profile start date, not by the launch mode.
     */
    private fun saveAndSuccess(shift: String, fixedStation: String) {
        val profile = db.getProfile() ?: return
        val isOvertime = !ShiftRule.isDutyDay(date, profile.effectiveStartDate())
        // Hours are clamped to 0–24. For example, "30" becomes 24.0, and empty or non-numeric text
        // becomes 0.0.
        val workHours = binding.inputHours.text.toString().trim().toDoubleOrNull()?.coerceIn(0.0, 24.0) ?: 0.0
        val note = binding.inputNote.text.toString().trim()

        val existing = db.getRecord(dateKey())
        // A confirmation is needed only when the day already has a record with a different shift.
        // Saving the same shift again overwrites without asking, and Cancel leaves everything
        // unchanged.
        if (existing != null && existing.shift != shift) {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.checkin_dup_title))
                .setMessage(getString(R.string.checkin_dup_msg, dateKey(), existing.shift))
                .setPositiveButton(getString(R.string.checkin_dup_overwrite)) { _, _ -> doSave(shift, fixedStation, isOvertime, workHours, note) }
                .setNegativeButton(getString(R.string.checkin_dup_cancel), null)
                .show()
            return
        }
        doSave(shift, fixedStation, isOvertime, workHours, note)
    }

    private fun doSave(shift: String, fixedStation: String, isOvertime: Boolean, workHours: Double, note: String) {
        // Only 替班 carries an amount, read from the amount preferences that setupReplaceListeners
        // may have just written.
        val amount = if (shift == "替班") amountOf(this, dateKey()).toDouble() else 0.0
        val existing = db.getRecord(dateKey())
        // When a record already exists for the day, a 替班 save keeps that record's status and
        // settleDate. Every other save starts as "pending" with an empty settle date.
        val status = if (shift == "替班" && existing != null) existing.status else "pending"
        val settleDate = if (shift == "替班" && existing != null) existing.settleDate else ""
        val record = AttendanceRecord(dateKey(), shift, isOvertime, fixedStation, workHours, note, amount, status, settleDate)
        // The local record is written first and stands whatever the cloud call returns. The
        // callback only shows a toast.
        db.saveRecord(record)
        // Only a non-empty note is mirrored into the note preferences, so an empty note leaves any
        // earlier stored note in place.
        if (note.isNotEmpty()) saveNote(this, dateKey(), note)
        if (AuthManager.isLoggedIn(this)) {
            ApiClient.checkin(record, this, object : ApiClient.ApiCallback {
                override fun onSuccess(json: JSONObject) { Toast.makeText(this@CheckinActivity, "已同步云端", Toast.LENGTH_SHORT).show() }
                override fun onError(message: String) { Toast.makeText(this@CheckinActivity, "云端同步失败：$message", Toast.LENGTH_SHORT).show() }
            })
        }
        // The success view is shown immediately without waiting for the sync callback.
        showSuccess(shift, fixedStation, isOvertime)
    }

    /**
     * Hides both input views and shows the stamp, a summary, a random blessing and the animations.
     */
    private fun showSuccess(shift: String, fixedStation: String, isOvertime: Boolean) {
        Haptic.light(this)
        binding.shiftView.visibility = View.GONE; binding.replaceView.visibility = View.GONE; binding.successView.visibility = View.VISIBLE
        val theme = ThemeHelper.current(this)
        binding.stampBox.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(0xFFFFFFFF.toInt()); setStroke(dp(10), theme.primary) }
        binding.stampText.setTextColor(theme.primaryDark)
        val sb = StringBuilder()
        sb.append(getString(R.string.success_date, dateStrCn(), weekdayCn(date))).append("\n")
        sb.append(getString(R.string.success_shift, shift))
        if (fixedStation.isNotEmpty()) sb.append("\n").append(getString(R.string.success_station, fixedStation))
        // The amount shown is read again from preferences, so it matches what doSave used.
        if (shift == "替班") sb.append("\n").append(getString(R.string.success_amount, amountOf(this, dateKey())))
        if (isOvertime) sb.append("\n（今天休息日上班，记为加班）")
        // The note comes from preferences rather than the record, so edits made through the note
        // dialog appear here.
        val noteStr = noteOf(this, dateKey())
        if (noteStr.isNotEmpty()) sb.append("\n").append(getString(R.string.note_has, noteStr))
        binding.successInfo.text = sb.toString()
        // nextInt(size) returns 0 to size − 1, which is always a valid index.
        binding.successBlessing.text = BLESSINGS[Random.nextInt(BLESSINGS.size)]
        binding.stampBox.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(420).setInterpolator(AccelerateDecelerateInterpolator()).start()
        playStars(); playConfetti()
        // The note dialog writes only to the note preferences. The saved record keeps the note it
        // was created with.
        binding.btnAddNote.setOnClickListener { showNoteDialog() }
        refreshNoteDisplay()
        binding.btnBackHome.setOnClickListener { finish() }
    }

    private fun showNoteDialog() {
        val current = noteOf(this, dateKey())
        // The field is pre-filled with the current stored note and allows several lines.
        val input = EditText(this).apply { setText(current); hint = getString(R.string.note_hint); setTextColor(0xFF4A3F38.toInt()); textSize = 15f; isSingleLine = false }
        AlertDialog.Builder(this).setTitle(getString(R.string.note_edit)).setView(input)
            .setPositiveButton(getString(R.string.sheet_save)) { _, _ -> saveNote(this, dateKey(), input.text.toString().trim()); refreshNoteDisplay(); Toast.makeText(this, R.string.note_saved, Toast.LENGTH_SHORT).show() }
            .setNegativeButton(getString(R.string.records_cancel), null).show()
    }

    private fun refreshNoteDisplay() {
        val s = noteOf(this, dateKey())
        // An empty note, including one saved blank from the dialog, hides the note line.
        binding.noteDisplay.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
        binding.noteDisplay.text = getString(R.string.note_has, s)
    }

    private fun playStars() {
        // Clearing the layer first stops repeated calls from piling up views. playConfetti then
        // adds to the same layer without clearing it.
        binding.starsLayer.removeAllViews()
        val emojis = listOf("⭐","✨","🌟","⭐","✨")
        // Seven stars cycle through the five emoji (i % 5). Start delays are 150 + 90·i ms, so
        // 150, 240 … 690.
        repeat(7) { i ->
            val star = TextView(this).apply { text = emojis[i % emojis.size]; textSize = 22f + Random.nextInt(10); alpha = 0f }
            val size = dp(40); val lp = FrameLayout.LayoutParams(size, size).apply { gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL; bottomMargin = dp(Random.nextInt(20) + 10) }
            binding.starsLayer.addView(star, lp)
            // Each star rises 90–149 dp and drifts −70 to 69 dp sideways while fading to 0.9 and
            // growing to 1.2×.
            star.animate().translationY(-dp(Random.nextInt(60) + 90).toFloat()).translationX(dp(Random.nextInt(140) - 70).toFloat()).alpha(0.9f).scaleX(1.2f).scaleY(1.2f).setStartDelay((i*90+150).toLong()).setDuration(700).setInterpolator(AccelerateDecelerateInterpolator()).start()
        }
    }

    private fun playConfetti() {
        val colors = intArrayOf(0xFFFF8A65.toInt(),0xFFFFD54F.toInt(),0xFF66BB6A.toInt(),0xFF42A5F5.toInt(),0xFFAB7BD9.toInt(),0xFFEC407A.toInt())
        // Fourteen dots cycle through the six colours. Each is 8–15 dp across and starts after 200
        // + 60·i ms, so the last starts at 980 ms.
        repeat(14) { i ->
            val piece = View(this).apply { background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(colors[i % colors.size]) }; alpha = 0f }
            val size = dp(Random.nextInt(8)+8)
            val lp = FrameLayout.LayoutParams(size, size).apply { gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL; bottomMargin = dp(Random.nextInt(15)+5) }
            binding.starsLayer.addView(piece, lp)
            // Dots rise 70–159 dp, drift −90 to 89 dp and spin one full turn over 900 ms.
            piece.animate().translationY(-dp(Random.nextInt(90) + 70).toFloat()).translationX(dp(Random.nextInt(180)-90).toFloat()).alpha(0.9f).rotation(360f).setStartDelay((i*60+200).toLong()).setDuration(900).setInterpolator(AccelerateDecelerateInterpolator()).start()
        }
    }

    /**
     * The ISO local date form is the shared key for the database record and both preference files.
     */
    private fun dateKey() = date.format(DateTimeFormatter.ISO_LOCAL_DATE)
    private fun dateStrCn() = "${date.monthValue}月${date.dayOfMonth}日"
    /**
     * dayOfWeek values run from 1 (Monday) to 7. The else branch covers 7 (Sunday).
     */
    private fun weekdayCn(d: LocalDate) = when (d.dayOfWeek.value) { 1->"一"; 2->"二"; 3->"三"; 4->"四"; 5->"五"; 6->"六"; else->"日" }
    /**
     * Truncates instead of rounding. For example, at density 2.75, dp(20) gives 55.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    companion object {
        const val MODE_NORMAL="normal"; const val MODE_OVERTIME="overtime"; const val MODE_REPLACE="replace"
        const val EXTRA_MODE="mode"; const val EXTRA_DATE="date"
        // Names of the two preference files. Each one stores a single value per dateKey.
        const val PREF_AMOUNT="checkin_amount_prefs"; const val PREF_NOTE="checkin_note_prefs"
        val BLESSINGS = arrayOf("今天也要元气满满哦～","又是美好的一天！","按时打卡，棒棒哒！","为你点赞，加油鸭～","完美打卡，开心一整天！")
        // The date extra should be an ISO yyyy-MM-dd string. Anything else makes the page fall
        // back to today.
        fun start(context: Context, mode: String, date: String) { context.startActivity(Intent(context, CheckinActivity::class.java).putExtra(EXTRA_MODE, mode).putExtra(EXTRA_DATE, date)) }
        // Returns 0 when no amount has been stored for the day.
        fun amountOf(context: Context, dateKey: String): Int = context.getSharedPreferences(PREF_AMOUNT, Context.MODE_PRIVATE).getInt(dateKey, 0)
        fun saveAmount(context: Context, dateKey: String, amount: Int) { context.getSharedPreferences(PREF_AMOUNT, Context.MODE_PRIVATE).edit().putInt(dateKey, amount).apply() }
        // Removes the day's key, so later reads return the defaults: 0 for the amount and an empty
        // string for the note.
        fun clearAmount(context: Context, dateKey: String) { context.getSharedPreferences(PREF_AMOUNT, Context.MODE_PRIVATE).edit().remove(dateKey).apply() }
        // The fallback covers a null stored value, so callers always get a non-null string.
        fun noteOf(context: Context, dateKey: String): String = context.getSharedPreferences(PREF_NOTE, Context.MODE_PRIVATE).getString(dateKey, "") ?: ""
        fun saveNote(context: Context, dateKey: String, note: String) { context.getSharedPreferences(PREF_NOTE, Context.MODE_PRIVATE).edit().putString(dateKey, note).apply() }
        fun clearNote(context: Context, dateKey: String) { context.getSharedPreferences(PREF_NOTE, Context.MODE_PRIVATE).edit().remove(dateKey).apply() }
    }
}
