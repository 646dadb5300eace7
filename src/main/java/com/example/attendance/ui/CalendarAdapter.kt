/*
 * Builds a fixed six-week month grid for a BaseAdapter and binds each day cell from attendance
 * records keyed by "yyyy-MM-dd" strings. The grid is computed once in the constructor and starts
 * on the Sunday on or before the 1st. getView sets the cell's styling in a fixed order.
 * Out-of-month cells are blanked and returned early. In-month cells are colored from a recorded
 * shift, or labeled by ShiftRule duty status when there is no record. Today's ring styling is
 * applied last, so it overrides the earlier colors. Because views are recycled, every property
 * that varies between cells is set on every bind.
 */
package com.example.attendance.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.attendance.R
import com.example.attendance.data.AttendanceRecord
import com.example.attendance.data.ShiftRule
import com.example.attendance.logic.LunarHelper
import com.example.attendance.logic.ShiftColors
import com.example.attendance.logic.ThemeHelper
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class CalendarAdapter(
    private val context: Context,
    private val year: Int,
    private val month: Int,
    private val records: Map<String, AttendanceRecord>,
    private val startDateStr: String?,
    private val swapDates: Set<String> = emptySet()
) : BaseAdapter() {

    private val overtimeMarkColor = ContextCompat.getColor(context, R.color.deep_orange)

    /**
     * dayOfWeek.value runs from 1 (Monday) to 7 (Sunday), so % 7 maps Sunday to 0. For example, a
     * month whose 1st is a Wednesday (3) gets three leading cells from the previous month.
     */
    private val firstDayOffset = run {
        val first = LocalDate.of(year, month, 1)
        first.dayOfWeek.value % 7 // 周日=0 ... 周六=6
    }
    /**
     * Forty-two cells (6 rows × 7) always fit a month, because the largest offset plus the longest
     * month is 6 + 31 = 37. Any cells left over spill into the next month.
     */
    private val gridDates: List<LocalDate> = run {
        val start = LocalDate.of(year, month, 1).minusDays(firstDayOffset.toLong())
        List(42) { start.plusDays(it.toLong()) }
    }
    /**
     * This pattern must match the keys used in records and swapDates, or lookups silently miss.
     */
    private val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    /** 点击某一天 */
    var onDateClick: ((LocalDate) -> Unit)? = null

    /**
     * The count is always 42, whatever the month's length.
     */
    override fun getCount(): Int = 42
    override fun getItem(position: Int): LocalDate = gridDates[position]
    override fun getItemId(position: Int): Long = position.toLong()

    /** 仅查询某格对应的日期（不涉及视图绑定） */
    fun dateAt(position: Int): LocalDate = gridDates[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.item_calendar_day, parent, false)

        val numT = view.findViewById<TextView>(R.id.dayNum)
        val lunarT = view.findViewById<TextView>(R.id.dayLunar)
        val shiftT = view.findViewById<TextView>(R.id.dayShift)
        val dot = view.findViewById<View>(R.id.dayDot)
        val cell = view.findViewById<View>(R.id.dayCell)

        val date = gridDates[position]
        val inM = date.monthValue == month && date.year == year
        val isToday = date == LocalDate.now()
        val dateStr = date.format(formatter)
        val rec = records[dateStr]
        // Swap highlighting applies only to in-month dates.
        val isSwap = inM && swapDates.contains(dateStr)

        // 调班日轻微放大高亮；非调班日复位，避免回收残留
        if (isSwap) {
            cell.scaleX = 1.06f; cell.scaleY = 1.06f; cell.elevation = 8f
        } else {
            cell.scaleX = 1f; cell.scaleY = 1f; cell.elevation = 0f
        }

        // 点击：仅当月日期响应
        cell.setOnClickListener { if (inM) onDateClick?.invoke(date) }

        // This return skips the duty dot and the today styling below, so a recycled dot is
        // hidden here.
        if (!inM) {
            numT.text = ""; lunarT.text = ""; shiftT.text = ""; dot.visibility = View.GONE
            cell.setBackgroundResource(R.drawable.bg_day_out)
            return view
        }

        numT.text = date.dayOfMonth.toString()
        val lunar = LunarHelper.info(date)
        lunarT.text = lunar.label

        // With no start date, every day counts as a duty day.
        val isDuty = startDateStr?.let { ShiftRule.isDutyDay(date, it) } ?: true
        val pal = ThemeHelper.current(context)
        val todayText = pal.primaryDark
        val textMain = ContextCompat.getColor(context, R.color.text_main)
        val textSec = ContextCompat.getColor(context, R.color.text_secondary)

        if (rec != null) {
            var displayShift =
                if (rec.shift == "请假" && rec.leaveType.isNotEmpty())
                    "请假·${rec.leaveType}"
                else rec.shift
            if (isSwap) displayShift = "⇄$displayShift"
            // 有记录：按班次类型上色
            if (rec.isOvertime) {
                // 加班：班次文字后追加着色的「加」字
                val spannable = SpannableStringBuilder(displayShift)
                    .append(" 加")
                // The span starts at displayShift.length + 1 to skip the space, so only the
                // appended character is colored. For example, a displayShift of length 3 gives a
                // spannable of length 5, and the span covers [4, 5). Any ⇄ prefix is already
                // counted in displayShift.length.
                spannable.setSpan(
                    ForegroundColorSpan(overtimeMarkColor),
                    displayShift.length + 1, spannable.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                shiftT.text = spannable
                // 由班次算底色与文字色
                val (fillBg, fillFg) = ShiftColors.palette(context, rec.shift, true)
                cell.background = roundedBg(fillBg)
                numT.setTextColor(fillFg)
                lunarT.setTextColor(fillFg)
                shiftT.setTextColor(fillFg)
            } else {
                shiftT.text = displayShift
                val (fillBg, fillFg) = ShiftColors.palette(context, rec.shift, false)
                cell.background = roundedBg(fillBg)
                numT.setTextColor(fillFg)
                lunarT.setTextColor(fillFg)
                shiftT.setTextColor(fillFg)
            }
        } else {
            // 无记录：上班日显示「班」或（调班）「调班」，休息日留空
            if (isDuty) {
                shiftT.text = text(if (isSwap) R.string.legend_swap_short else R.string.legend_duty)
                cell.setBackgroundResource(R.drawable.bg_day_normal)
                numT.setTextColor(textMain)
                lunarT.setTextColor(textSec)
                shiftT.setTextColor(textSec)
            } else {
                shiftT.text = ""
                cell.setBackgroundResource(R.drawable.bg_day_normal)
                numT.setTextColor(textMain)
                // 休息日：节日主色，否则次要色
                lunarT.setTextColor(if (lunar.festival) pal.primaryDark else textSec)
                shiftT.setTextColor(textSec)
            }
        }

        // 待录点提示：非今日的上班日且无记录
        if (!isToday && rec == null && isDuty && inM) {
            dot.visibility = View.VISIBLE
        } else {
            dot.visibility = View.GONE
        }

        // 今日高亮：描边环，文字主色加大
        if (isToday) {
            cell.background = ringBg(pal.primary, pal.todayBg)
            numT.setTextColor(todayText)
            lunarT.setTextColor(todayText)
            shiftT.setTextColor(todayText)
            numT.textSize = 18f
        } else {
            numT.textSize = 14f
        }

        return view
    }

    private fun text(r: Int) = context.getString(r)

    /**
     * A new drawable is created on each bind, so cells never share mutable drawable state.
     */
    private fun roundedBg(color: Int) = GradientDrawable().apply {
        cornerRadius = dp(12).toFloat(); setColor(color)
    }

    private fun ringBg(strokeColor: Int, fillColor: Int) = GradientDrawable().apply {
        cornerRadius = dp(12).toFloat()
        setColor(fillColor)
        setStroke(dp(2), strokeColor)
    }

    /**
     * Converts dp to pixels, truncating. For example, at density 2.75, dp(12) = 33.
     */
    private fun dp(v: Int): Int = (v * context.resources.displayMetrics.density).toInt()
}
