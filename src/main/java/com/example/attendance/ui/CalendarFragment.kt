/*
 * Drives the home calendar screen: a month grid of check-in records, a today card with streak,
 * duty or rest status, countdowns and a rotating cartoon, and entry buttons that lead to check-in,
 * swap or the shift sheet. The prev, next and today buttons change year and month, then
 * loadCalendar rebuilds the adapter. onResume applies any pending date from the host, then reloads
 * the grid and the today card. Two main-looper Handlers rotate the countdown text and the cartoon
 * panel, sharing index fields with their runnables, and both are cleared in onDestroyView before
 * the binding is dropped. Nearly every action first needs a profile with a non-empty name; without
 * one it shows a toast and sends the user to settings.
 */
package com.example.attendance.ui

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.example.attendance.CheckinActivity
import com.example.attendance.CheckinMenuActivity
import com.example.attendance.MainActivity
import com.example.attendance.R
import com.example.attendance.SwapActivity
import com.example.attendance.data.DbHelper
import com.example.attendance.data.Profile
import com.example.attendance.data.ShiftRule
import com.example.attendance.databinding.FragmentCalendarBinding
import com.example.attendance.logic.LunarHelper
import com.example.attendance.logic.ThemeHelper

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

import kotlin.random.Random

class CalendarFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; binding throws outside that window, so
     * delayed animation callbacks test _binding instead.
     */
    private var _binding: FragmentCalendarBinding? = null
    private val binding get() = _binding!!

    /**
     * Shown month; month stays in 1..12 because the prev and next buttons wrap it and carry the
     * change into year.
     */
    private var year: Int = LocalDate.now().year
    private var month: Int = LocalDate.now().monthValue
    /**
     * Replaced on every loadCalendar; the grid click listener always reads dates from the current
     * instance.
     */
    private var adapter: CalendarAdapter? = null
    /**
     * Gates restoreEntries; only toggleEntries changes it. Starts true, as the layout shows the
     * entry card from the start, so the buttons an entry collapsed come back.
     */
    private var entriesShown = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCalendarBinding.inflate(inflater, container, false); return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTheme()
        // From January, prev gives December of the previous year; from December, next gives
        // January of the following year.
        binding.btnPrev.setOnClickListener { month--; if (month == 0) { month = 12; year-- }; loadCalendar() }
        binding.btnNext.setOnClickListener { month++; if (month == 13) { month = 1; year++ }; loadCalendar() }
        binding.btnToday.setOnClickListener { val t = LocalDate.now(); year = t.year; month = t.monthValue; loadCalendar() }
        // Cells showing days of neighbouring months are ignored; only dates inside the shown month
        // open the sheet.
        binding.calendarGrid.setOnItemClickListener { _, _, position, _ ->
            val d = adapter?.dateAt(position) ?: return@setOnItemClickListener
            if (d.monthValue == month && d.year == year) showShiftSheet(d)
        }

        // ── 打卡按钮点击 / 按压缩放 ──
        binding.btnCheckIn.setOnTouchListener { btnView, event ->
            when (event.action) {
                // Shrinks to 88% on press and restores on up or cancel, so dragging off the button
                // does not leave it shrunk.
                MotionEvent.ACTION_DOWN   ->
                    btnView.animate().scaleX(0.88f).scaleY(0.88f).setDuration(120).start()
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL ->
                    btnView.animate().scaleX(1f).scaleY(1f).setDuration(120).start()
            }
            false // 不消费事件，让 click 正常触发
        }
        binding.btnCheckIn.setOnClickListener {
            // The cast requires the fragment to be hosted by MainActivity; any other host throws
            // ClassCastException here.
            val profile = (activity as MainActivity).db.getProfile()
            if (profile == null || profile.name.isEmpty()) {
                Toast.makeText(requireContext(), R.string.settings_need, Toast.LENGTH_SHORT).show()
                (activity as MainActivity).goToSettings()
            } else {
                startActivity(Intent(requireContext(), CheckinMenuActivity::class.java))
            }
            // The quote changes on every tap, whichever branch ran.
            refreshQuote()
        }

        // ── 入口按钮：点击后仅显示对应按钮 ──
        binding.btnEntryDuty.setOnClickListener {
            val profile = (activity as MainActivity).db.getProfile()
            if (profile == null || profile.name.isEmpty()) {
                Toast.makeText(requireContext(), R.string.settings_need, Toast.LENGTH_SHORT).show()
                (activity as MainActivity).goToSettings()
                return@setOnClickListener
            }
            // Leaves only the duty button visible before launching check-in; restoreEntries brings
            // the others back only when entriesShown is set.
            collapseEntries(ShiftSheet.ENTRY_DUTY)
            // The date is passed as the ISO yyyy-MM-dd text from LocalDate.toString.
            CheckinActivity.start(requireContext(), CheckinActivity.MODE_NORMAL, LocalDate.now().toString())
        }
        binding.btnEntryOvertime.setOnClickListener {
            val profile = (activity as MainActivity).db.getProfile()
            if (profile == null || profile.name.isEmpty()) {
                Toast.makeText(requireContext(), R.string.settings_need, Toast.LENGTH_SHORT).show()
                (activity as MainActivity).goToSettings()
                return@setOnClickListener
            }
            collapseEntries(ShiftSheet.ENTRY_OVERTIME)
            CheckinActivity.start(requireContext(), CheckinActivity.MODE_OVERTIME, LocalDate.now().toString())
        }
        binding.btnEntryReplace.setOnClickListener {
            // 以替班模式打开今日排班弹窗
            openEntry(ShiftSheet.ENTRY_REPLACE)
        }
        binding.btnEntrySwap.setOnClickListener {
            val profile = (activity as MainActivity).db.getProfile()
            if (profile == null || profile.name.isEmpty()) {
                Toast.makeText(requireContext(), R.string.settings_need, Toast.LENGTH_SHORT).show()
                (activity as MainActivity).goToSettings()
                return@setOnClickListener
            }
            collapseEntries(ShiftSheet.ENTRY_SWAP)
            startActivity(Intent(requireContext(), SwapActivity::class.java))
        }
        binding.btnEntryLeave.setOnClickListener {
            // Takes the same path as replace; the mode number becomes the sheet's initial mode.
            openEntry(ShiftSheet.ENTRY_LEAVE)
        }

        // Filled once here and again on every onResume.
        fillTodayCard()
        refreshQuote()
    }

    private fun applyTheme() {
        // Page and header colours follow the theme, while both cards stay white whatever the
        // theme.
        val spec = ThemeHelper.current(requireContext())
        binding.root.setBackgroundColor(spec.bgPage)
        binding.headerLayout.setBackgroundColor(spec.bgHeader)

        binding.todayCard.setCardBackgroundColor(Color.WHITE)
        binding.checkinCard.setCardBackgroundColor(Color.WHITE)

        // The oval check-in button gets a diagonal gradient from the theme's dark primary to a
        // darker shade of it, ringed by a 2dp white stroke.
        val grad = GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            intArrayOf(spec.primaryDark, darken(spec.primaryDark))
        ).apply {
            shape = GradientDrawable.OVAL
            setStroke(dp(2), Color.WHITE)
        }
        binding.btnCheckIn.background = grad
        // Draws the platform's selectable-item ripple as a foreground, so press feedback shows
        // over the custom gradient; the TypedArray is recycled once read.
        binding.btnCheckIn.foreground = run {
            val attr = requireContext().obtainStyledAttributes(
                intArrayOf(android.R.attr.selectableItemBackground)
            )
            val d = attr.getDrawable(0); attr.recycle(); d
        }
    }

    /**
     * Scales each RGB channel by f, and Color.rgb returns an opaque colour, dropping alpha; a
     * channel of 200 with f 0.78 becomes 156. The cap at 255 only matters when f exceeds 1.
     */
    private fun darken(c: Int, f: Float = 0.78f): Int {
        val r = ((c shr 16) and 0xFF); val g = ((c shr 8) and 0xFF); val b = (c and 0xFF)
        return Color.rgb((r * f).toInt().coerceAtMost(255), (g * f).toInt().coerceAtMost(255), (b * f).toInt().coerceAtMost(255))
    }

    /**
     * Converts dp to pixels by display density, truncating; 2dp at density 2.75 gives 5px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    private fun refreshQuote() {
        val arr = resources.getStringArray(R.array.quotes_moyu)
        // With an empty array the previous quote text stays unchanged.
        if (arr.isEmpty()) return
        binding.quoteText.text = arr[Random.nextInt(arr.size)]
    }

    private fun fillTodayCard() {
        val today = LocalDate.now()
        binding.todayDateText.text = "%d月%d日 星期%s".format(today.monthValue, today.dayOfMonth, weekdayCn(today))

        val db = (activity as MainActivity).db
        // Streak above zero shows a flame line, otherwise the no-streak string.
        val streak = calcStreak(db)
        binding.streakText.text = if (streak > 0) "🔥 %d 天".format(streak) else getString(R.string.home_streak_none)

        val profile = db.getProfile()
        // Without a named profile the status shows the settings prompt and the countdown and
        // cartoon rows hide; the birthday banner is not touched.
        if (profile != null && profile.name.isNotEmpty()) {
            // Duty or rest is decided by ShiftRule from the profile's effective start date and
            // then also picks the first cartoon.
            val onDuty = ShiftRule.isDutyDay(today, profile.effectiveStartDate())
            binding.todayStatus.text = if (onDuty) getString(R.string.home_duty_today) else getString(R.string.home_rest_today)
            fillCountdownsAndCartoon(today, profile, onDuty)
            updateBirthdayBanner(today, profile)
        } else {
            binding.todayStatus.text = getString(R.string.settings_need)
            binding.festivalCountdown.visibility = View.GONE
            binding.cartoonRow.visibility = View.GONE
        }
    }

    private fun fillCountdownsAndCartoon(today: LocalDate, profile: Profile, onDuty: Boolean) {
        val fest = LunarHelper.nextFestival(today)
        val festText = fest?.let {
            // Zero days uses the "today" wording; otherwise the festival name and day count fill
            // the string.
            if (it.days == 0) getString(R.string.countdown_festival_today, it.name)
            else getString(R.string.countdown_festival, it.name, it.days)
        }
        // 生日无法在今年构造（如 2 月 29 日）时不显示倒计时
        val bdayText = profile.birthday.let { str ->
            runCatching {
                val born = LocalDate.parse(str)
                // Birthday moved into this year, and into next year if already past: with today in
                // November and a March birthday, next year's date is used. A malformed string also
                // fails inside runCatching, so no birthday item appears.
                var nb = LocalDate.of(today.year, born.monthValue, born.dayOfMonth); if (nb.isBefore(today)) nb = nb.plusYears(1)
                val days = ChronoUnit.DAYS.between(today, nb)
                if (days == 0L) getString(R.string.countdown_birthday_today) else getString(R.string.countdown_birthday, days)
            }.getOrNull()
        }
        // Rebuilt on every call, festival first and then birthday, each paired with its colour;
        // that order is the rotation order.
        countdownItems.clear()
        val festColor = ContextCompat.getColor(requireContext(), R.color.deep_orange)
        val bdayColor = ContextCompat.getColor(requireContext(), R.color.deep_pink)
        festText?.let { countdownItems.add(it to festColor) }
        bdayText?.let { countdownItems.add(it to bdayColor) }

        // No items hides the row, one item shows statically with rotation stopped, and two or more
        // restart rotation from index 0.
        if (countdownItems.isEmpty()) {
            stopCountdownRotation()
            binding.festivalCountdown.visibility = View.GONE
        } else if (countdownItems.size == 1) {
            stopCountdownRotation()
            binding.festivalCountdown.text = countdownItems[0].first
            binding.festivalCountdown.setTextColor(countdownItems[0].second)
            binding.festivalCountdown.alpha = 1f
            binding.festivalCountdown.visibility = View.VISIBLE
        } else {
            countdownIndex = 0
            applyCountdown(0, animate = false)
            binding.festivalCountdown.visibility = View.VISIBLE
            startCountdownRotation()
        }

        binding.cartoonRow.visibility = View.VISIBLE
        // A duty day starts at the first set and a rest day at the second; rotation then cycles
        // through all three every ten seconds.
        cartoonIndex = if (onDuty) 0 else 1
        applyCartoon(cartoonIndex, animate = false)
        startCartoonRotation()
    }

    /**
     * Created lazily by startCartoonRotation and nulled in onDestroyView; the runnable re-posts
     * through this nullable field, so nulling it ends the loop.
     */
    private var cartoonHandler: Handler? = null

    private val cartoonSets = listOf(
        Pair(R.drawable.cartoon_spongebob, R.string.quote_spongebob),
        Pair(R.drawable.cartoon_huitailang, R.string.quote_huitailang),
        Pair(R.drawable.cartoon_mlp, R.string.quote_mlp)
    )
    private var cartoonIndex = 0
    private val cartoonRunnable = object : Runnable {
        // Index wraps modulo the set count, so after the third set comes the first again.
        override fun run() { cartoonIndex = (cartoonIndex + 1) % cartoonSets.size; applyCartoon(cartoonIndex, animate = true); cartoonHandler?.postDelayed(this, CARTOON_ROTATE_MS) }
    }

    private var countdownHandler: Handler? = null
    /**
     * Pairs of display text and ARGB colour, read by index from the countdown runnable.
     */
    private val countdownItems = mutableListOf<Pair<String, Int>>()
    private var countdownIndex = 0

    private fun updateBirthdayBanner(today: LocalDate, profile: Profile) {
        val birthdayStr = profile.birthday
        // Only month and day are compared, so the birth year is irrelevant; a missing or
        // unparsable string yields false, and a February 29 birthday matches only in leap years.
        val isBday = runCatching {
            if (birthdayStr.isEmpty()) false
            else { val born = LocalDate.parse(birthdayStr); born.monthValue == today.monthValue && born.dayOfMonth == today.dayOfMonth }
        }.getOrDefault(false)
        if (isBday) binding.birthdayBanner.text = getString(R.string.birthday_banner_text)
        binding.birthdayBanner.visibility = if (isBday) View.VISIBLE else View.GONE
    }

    private fun applyCountdown(index: Int, animate: Boolean) {
        // Ignores an index left stale after countdownItems was rebuilt shorter.
        if (index !in countdownItems.indices) return
        val (text, color) = countdownItems[index]
        val tv = binding.festivalCountdown
        if (animate) {
            // Fades out over 200ms, swaps text and colour, then fades in over 300ms; the end
            // action checks _binding because the view may be destroyed mid-fade.
            tv.animate().alpha(0f).setDuration(200).withEndAction { if (_binding != null) { tv.text = text; tv.setTextColor(color); tv.animate().alpha(1f).setDuration(300).start() } }.start()
        } else { tv.text = text; tv.setTextColor(color); tv.alpha = 1f }
    }

    private fun startCountdownRotation() {
        // Reusing the handler clears its pending post first, so repeated calls from onResume never
        // stack runnables.
        if (countdownHandler == null) countdownHandler = Handler(Looper.getMainLooper()) else countdownHandler?.removeCallbacksAndMessages(null)
        countdownHandler?.postDelayed(countdownRunnable, COUNTDOWN_ROTATE_MS)
    }
    /**
     * Cancels pending ticks but keeps the handler for a later restart.
     */
    private fun stopCountdownRotation() { countdownHandler?.removeCallbacksAndMessages(null) }
    private val countdownRunnable = object : Runnable {
        // Keeps re-posting even with fewer than two items, but only advances and animates when
        // there are at least two; with two items the index alternates 0, 1, 0.
        override fun run() { if (countdownItems.size > 1) { countdownIndex = (countdownIndex + 1) % countdownItems.size; applyCountdown(countdownIndex, animate = true) }; countdownHandler?.postDelayed(this, COUNTDOWN_ROTATE_MS) }
    }

    private fun applyCartoon(index: Int, animate: Boolean) {
        if (index !in cartoonSets.indices) return
        val (imgRes, txtRes) = cartoonSets[index]
        val img = binding.cartoonImg; val quote = binding.cartoonQuote
        if (animate) {
            // Image and quote fade independently on the same timing, 220ms out and 380ms in, each
            // guarded by the _binding check.
            img.animate().alpha(0f).setDuration(220).withEndAction { if (_binding != null) { img.setImageResource(imgRes); img.animate().alpha(1f).setDuration(380).start() } }.start()
            quote.animate().alpha(0f).setDuration(220).withEndAction { if (_binding != null) { quote.text = getString(txtRes); quote.animate().alpha(1f).setDuration(380).start() } }.start()
        } else { img.setImageResource(imgRes); img.alpha = 1f; quote.text = getString(txtRes); quote.alpha = 1f }
    }

    private fun startCartoonRotation() {
        // Same restart rule as the countdown: pending posts are cleared so only one rotation loop
        // runs.
        if (cartoonHandler == null) cartoonHandler = Handler(Looper.getMainLooper()) else cartoonHandler?.removeCallbacksAndMessages(null)
        cartoonHandler?.postDelayed(cartoonRunnable, CARTOON_ROTATE_MS)
    }

    private fun calcStreak(db: DbHelper): Int {
        // Counts consecutive days back from today that have a record, stopping at the first gap
        // and capping at 366. Records for today, yesterday and three days ago give 2; no record
        // today gives 0 even if yesterday has one.
        var d = LocalDate.now(); var s = 0
        val fmt = DateTimeFormatter.ISO_LOCAL_DATE
        // Records are looked up by ISO yyyy-MM-dd keys.
        while (s < 366) { if (db.getRecord(d.format(fmt)) != null) { s++; d = d.minusDays(1) } else break }
        return s
    }

    private fun showTypeDialog() {
        val profile = (activity as MainActivity).db.getProfile()
        if (profile == null || profile.name.isEmpty()) {
            Toast.makeText(requireContext(), R.string.settings_need, Toast.LENGTH_SHORT).show()
            (activity as MainActivity).goToSettings(); return
        }
        // Untitled dialog on a transparent window, 86% of screen width and lightly dimmed at 0.2;
        // each button dismisses it before launching check-in for today with its type.
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dv = layoutInflater.inflate(R.layout.dialog_checkin_type, null)
        dialog.setContentView(dv)
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout((resources.displayMetrics.widthPixels * 0.86).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            attributes = attributes?.also { it.dimAmount = 0.2f }
        }
        dv.findViewById<TextView>(R.id.btnTypeNormal).setOnClickListener {
            dialog.dismiss()
            CheckinActivity.start(requireContext(), CheckinActivity.MODE_NORMAL, LocalDate.now().toString())
        }
        dv.findViewById<TextView>(R.id.btnTypeReplace).setOnClickListener {
            dialog.dismiss()
            CheckinActivity.start(requireContext(), CheckinActivity.MODE_REPLACE, LocalDate.now().toString())
        }
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        val pendingOpenDate = (activity as? MainActivity)?.consumePendingOpenDate()
        // A pending date moves the view to its month; an unparsable string is dropped and the
        // current month stays.
        if (!pendingOpenDate.isNullOrEmpty()) { runCatching { val ld = LocalDate.parse(pendingOpenDate); year = ld.year; month = ld.monthValue } }
        // Reloaded on every resume so records changed in other screens appear.
        loadCalendar(); fillTodayCard()
        restoreEntries()
    }

    // ── 入口按钮展开/收起逻辑 ──
    private fun toggleEntries() {
        if (entriesShown) {
            binding.entryCard.visibility = View.GONE
            entriesShown = false
        } else {
            binding.entryCard.visibility = View.VISIBLE
            restoreEntries()
            entriesShown = true
        }
    }

    /**
     * Opens today's shift sheet in the given mode, and restores the entry buttons when the sheet
     * is dismissed.
     */
    private fun openEntry(mode: Int) {
        val profile = (activity as MainActivity).db.getProfile()
        if (profile == null || profile.name.isEmpty()) {
            Toast.makeText(requireContext(), R.string.settings_need, Toast.LENGTH_SHORT).show()
            (activity as MainActivity).goToSettings()
            return
        }
        collapseEntries(mode)
        val date = LocalDate.now()
        showShiftSheet(date, mode) {
            restoreEntries()
        }
    }

    private fun collapseEntries(activeMode: Int) {
        // The five entry modes from duty to leave map to the five buttons; any other mode hides
        // all of them.
        val map = mapOf(
            ShiftSheet.ENTRY_DUTY to binding.btnEntryDuty, ShiftSheet.ENTRY_OVERTIME to binding.btnEntryOvertime,
            ShiftSheet.ENTRY_REPLACE to binding.btnEntryReplace, ShiftSheet.ENTRY_SWAP to binding.btnEntrySwap,
            ShiftSheet.ENTRY_LEAVE to binding.btnEntryLeave
        )
        map.forEach { (mode, btn) ->
            btn.visibility = if (mode == activeMode) View.VISIBLE else View.GONE
        }
    }

    private fun restoreEntries() {
        // Does nothing until the entries have been expanded.
        if (!entriesShown) return
        binding.entryCard.visibility = View.VISIBLE
        binding.btnEntryDuty.visibility = View.VISIBLE
        binding.btnEntryOvertime.visibility = View.VISIBLE
        binding.btnEntryReplace.visibility = View.VISIBLE
        binding.btnEntrySwap.visibility = View.VISIBLE
        binding.btnEntryLeave.visibility = View.VISIBLE
    }

    private fun loadCalendar() {
        val db = (activity as MainActivity).db
        val profile = db.getProfile()
        // An empty string is passed when there is no profile.
        val start = profile?.effectiveStartDate() ?: ""
        // Records are keyed by date, the last one winning on duplicates; swap dates cover all
        // swaps, not only this month.
        val records = db.getRecordsByMonth(year, month).associateBy { it.date }
        val swapDates = db.getAllSwaps().map { it.date }.toSet()
        adapter = CalendarAdapter(requireContext(), year, month, records, start, swapDates).apply {
            onDateClick = { d -> showShiftSheet(d) }
        }
        binding.calendarGrid.adapter = adapter
        // lengthOfMonth accounts for leap years, so February of a leap year reports 29 days.
        val lastDay   = LocalDate.of(year, month, 1).lengthOfMonth()
        binding.monthTitle.text = "%d年%d月 · 共%d天".format(year, month, lastDay)
        binding.legend.text = "通班=绿(本班) 加班通班=黄绿 早班=蓝 早一=青 早二=靛 晚班=粉 晚一=玫 晚二=梅 替班=紫 请假=灰 加班=橙标 本班日=主题浅色"
    }

    private fun showShiftSheet(
        date: LocalDate,
        initialMode: Int = ShiftSheet.ENTRY_NORMAL,
        onDismiss: (() -> Unit)? = null
    ) {
        // Repeats the profile check because the grid and adapter click paths call this directly.
        val db = (activity as MainActivity).db
        val profile = db.getProfile()
        if (profile == null || profile.name.isEmpty()) {
            Toast.makeText(requireContext(), R.string.settings_need, Toast.LENGTH_SHORT).show()
            (activity as MainActivity).goToSettings()
            return
        }
        // Any change in the sheet reloads the calendar and quote; ENTRY_NORMAL and a null
        // onDismiss are the defaults for plain date taps.
        ShiftSheet.show(
            requireActivity(),
            date,
            db,
            profile,
            { loadCalendar(); refreshQuote() },
            initialMode,
            onDismiss
        )
    }

    /**
     * DayOfWeek runs from Monday as 1 to Sunday as 7, which falls to the else branch.
     */
    private fun weekdayCn(d: LocalDate): String =
        when (d.dayOfWeek.value) { 1 -> "一"; 2 -> "二"; 3 -> "三"; 4 -> "四"; 5 -> "五"; 6 -> "六"; else -> "日" }

    companion object {
        /**
         * Cartoon panels rotate every 10 seconds, countdown texts every 3 seconds.
         */
        private const val CARTOON_ROTATE_MS   = 10000L
        private const val COUNTDOWN_ROTATE_MS = 3000L
    }

    override fun onDestroyView() {
        // Pending callbacks are removed before the handlers are nulled and running animations
        // cancelled, so no tick or end action touches the view afterwards; _binding is cleared last so
        // binding stays usable during this cleanup.
        cartoonHandler?.removeCallbacksAndMessages(null); cartoonHandler = null
        countdownHandler?.removeCallbacksAndMessages(null); countdownHandler = null
        if (_binding != null) { binding.cartoonImg.animate().cancel(); binding.cartoonQuote.animate().cancel(); binding.festivalCountdown.animate().cancel() }
        super.onDestroyView(); _binding = null
    }
}
