/*
 * Shows one month's attendance statistics and salary estimate, and lets the user move between
 * months and edit the social-security deduction, the custom reward and the holiday bonus rules.
 * load() is the single refresh path: it reads the profile and that month's records from the
 * activity's database, works out settled replacement income and passes everything to
 * SalaryCalculator.calcMonth. It then fills the summary text, the pie chart with its legend, and
 * the income breakdown. Month buttons, the detail toggle, every editor's write buttons and
 * onResume all end by calling load(), so the screen always reflects stored values. The year, the
 * month, the expanded flag and the last shift summary are fragment state shared by these calls,
 * and a server request started by load() appends a settled-amount line to the summary after load()
 * has returned.
 */
package com.example.attendance.ui

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.example.attendance.CheckinActivity
import com.example.attendance.MainActivity
import com.example.attendance.R
import com.example.attendance.data.AttendanceRecord
import com.example.attendance.data.ShiftRule
import com.example.attendance.databinding.FragmentStatsBinding
import com.example.attendance.logic.ApiClient
import com.example.attendance.logic.AuthManager
import com.example.attendance.logic.BonusManager
import com.example.attendance.logic.SalaryCalculator
import com.example.attendance.logic.ShiftColors
import com.example.attendance.logic.ThemeHelper

import java.time.LocalDate

import org.json.JSONArray
import org.json.JSONObject

/**
 * Fragment for the statistics screen; every number is recomputed on each load() rather than cached
 * between calls.
 */
class StatsFragment : Fragment() {

    /**
     * Backing field for view binding; it is non-null only from onCreateView until onDestroyView
     * clears it, which is why the server callback checks it before touching views.
     */
    private var _binding: FragmentStatsBinding? = null
    /**
     * Throws if read while no view exists; all synchronous callers run on a live view, and the
     * asynchronous path guards with the _binding check instead.
     */
    private val binding get() = _binding!!

    /**
     * The displayed month starts at today's date, and month is kept in 1..12 by the navigation
     * buttons, which carry over into year.
     */
    private var year = LocalDate.now().year
    private var month = LocalDate.now().monthValue
    /**
     * Whether the salary breakdown lists every item; it persists across reloads and month changes
     * but not across recreation of the fragment.
     */
    private var detailExpanded = false
    private var baseShiftSummary: String = ""   // 班次列表文字，供结算金额异步回填时拼接

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        _binding = FragmentStatsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // State changes before load() reads it: month 1 minus one becomes 0, is reset to 12, and
        // year drops by one.
        binding.btnPrevMonth.setOnClickListener {
            month--; if (month == 0) { month = 12; year-- }; load()
        }
        // Mirror of the previous button: month 12 plus one becomes 13, is reset to 1, and year
        // rises by one.
        binding.btnNextMonth.setOnClickListener {
            month++; if (month == 13) { month = 1; year++ }; load()
        }
        // 收益明细折叠/展开
        val toggle = View.OnClickListener { detailExpanded = !detailExpanded; load() }
        // All three income rows share one toggle, so tapping any of them flips the whole breakdown
        // and triggers a full reload.
        binding.baseSalary.setOnClickListener(toggle)
        binding.bonus.setOnClickListener(toggle)
        binding.replaceAmount.setOnClickListener(toggle)

        // 节假日奖励：点击编辑奖励规则（可多档）
        binding.holidayReward.setOnClickListener { showBonusEditor() }
        // 社保扣款：点击编辑（默认478，可调）
        binding.socialDeduction.setOnClickListener { showSocialEditor() }

        // 自定义奖励：点击编辑
        binding.customReward.setOnClickListener { showCustomRewardEditor() }
    }

    /**
     * Reloading on resume picks up records or settings changed on other screens while this one was
     * hidden.
     */
    override fun onResume() {
        super.onResume()
        load()
    }

    private fun load() {
        // Assumes the host is MainActivity; the cast throws for any other host activity.
        val db = (activity as MainActivity).db
        val profile = db.getProfile()
        val records = db.getRecordsByMonth(year, month)
        // 已结算的替班收款：优先读记录里的 amount，为 0 时按日期现算
        val replaceIncome = records.filter {
            it.shift == "替班" && it.status == "settled"
        }.sumOf { r ->
            if (r.amount > 0) r.amount.toInt() else CheckinActivity.amountOf(requireContext(), r.date)
        }
        // Both user-editable values are read fresh on every load, so a save in either editor shows
        // up as soon as load() runs. The deduction amount is displayed only when the profile's
        // hasSocialSecurity flag is true, and a null profile counts as false.
        val socialDeduction = SalaryCalculator.socialDeduction(requireContext())
        val customReward = SalaryCalculator.customReward(requireContext())
        val holidayBonus = BonusManager.calcBonus(requireContext(), records)
        // A missing profile is treated as neither regular nor insured.
        val result = SalaryCalculator.calcMonth(
            records,
            profile?.isRegular ?: false,
            profile?.hasSocialSecurity ?: false,
            replaceIncome, socialDeduction, customReward)

        // The title comes from the fragment's year and month state, not from the record dates.
        binding.statMonthTitle.text = String.format("%d年%d月", year, month)
        // 月度汇总：班次总数（不含替班）、加班、替班、记录数
        val totalShifts = result.countMap.filterKeys { it != "替班" }.values.sum()
        val replaceCount = result.countMap["替班"] ?: 0
        binding.monthSummary.text = getString(R.string.stats_month_summary,
            totalShifts, result.overtimeCount, replaceCount, records.size)

        // 颜色按当前主题取色
        val primary = ThemeHelper.current(requireContext()).primaryDark
        binding.statDutyCount.text = "${result.countMap["通班"] ?: 0} 次"
        binding.statOvertimeCount.text = "${result.overtimeCount} 次"
        binding.statReplaceCount.text = "${replaceCount} 次"
        // The total is calcMonth's, computed from the replacement income, deduction and custom
        // reward passed into it, plus the holiday bonus listed below.
        binding.statSalaryTotal.text = "¥${result.total + holidayBonus}"
        binding.statDutyCount.setTextColor(primary)
        binding.statSalaryTotal.setTextColor(primary)

        // 班次详细列表（半班用单独格式；请假另行列出）
        val sb = StringBuilder()
        // Walks ShiftRule.SHIFTS so the lines follow that fixed order. Half shifts use their own
        // format string, and 请假 is skipped here because it is grouped by leave type below.
        ShiftRule.SHIFTS.forEach { s ->
            val c = result.countMap[s] ?: 0
            if (c > 0 && s != "请假") {
                if (s in SalaryCalculator.HALF_SHIFTS) {
                    sb.append(getString(R.string.stats_shift_half, s, c)).append("\n")
                } else {
                    sb.append(getString(R.string.stats_shift_count, s, c)).append("\n")
                }
            }
        }
        // 请假按类型单独列出；带请假类型则显示「请假·事假」等，未填类型显示「请假」
        records.filter { it.shift == "请假" }
            .groupingBy { if (it.leaveType.isEmpty()) "请假" else "请假·${it.leaveType}" }
            .eachCount()
            .forEach { (tag, c) -> sb.append(getString(R.string.stats_shift_count, tag, c)).append("\n") }
        if (replaceCount > 0) sb.append(getString(R.string.stats_replace_days, replaceCount)).append("\n")
        // When nothing was appended, a placeholder replaces the list.
        val baseSummary = if (sb.isEmpty()) "本月暂无考勤记录"
        else sb.toString().trimEnd()
        // Stored before the server request starts, so its callback appends to this load's summary
        // rather than a stale one. The request returns at once, and the settled line arrives later
        // by overwriting shiftSummary with this base text plus that line.
        baseShiftSummary = baseSummary
        binding.shiftSummary.text = baseSummary
        // 已结算金额：从服务端债单异步回填，完成后刷新班次摘要
        loadSettledIncome()
        binding.overtimeSummary.text = "加班：${result.overtimeCount} 次"

        // —— 圆环图 + 图例 ——
        renderPie(result)

        // —— 收益构成 ——
        binding.baseSalary.text = "班次工资：¥${result.baseSalary}"
        binding.bonus.text = "加班奖励（${result.overtimeCount} 次，满8/10/15次分别+200/300/500元）：+¥${result.bonus}"
        // 节假日奖励：显示出勤天数与金额
        val dutyDays = BonusManager.dutyDays(records)
        binding.holidayReward.text = if (holidayBonus > 0)
            "节假日奖励（出勤${dutyDays} 天）：+¥${holidayBonus}（点击可改规则）"
        else
            "节假日奖励（出勤${dutyDays} 天）：¥0（点击可改规则）"
        // Uses the same settled-only replacement total that was passed to calcMonth.
        binding.replaceAmount.text = if (replaceIncome > 0)
            "替班金额（仅已结算）：+¥${replaceIncome}" else "替班金额（仅已结算）：¥0"
        // 社保扣款：有社保→显示扣款（可调）；无→不扣款
        binding.socialDeduction.text = if (profile?.hasSocialSecurity == true)
            "社保扣款：-¥${socialDeduction}（点击可调）"
        else
            "社保：未缴纳，不扣款（点击可调金额）"
        // 自定义奖励
        binding.customReward.text = if (customReward > 0)
            "自定义奖励：+¥${customReward}（点击可改）"
        else
            "自定义奖励：¥0（点击可设置）"
        binding.totalSalary.text = getString(R.string.stats_total_estimate, result.total + holidayBonus)
        // Passes this load's records, settled replacement income and the calculator's bonus, so
        // the breakdown agrees with the rows above it.
        refreshSalaryDetail(records, replaceIncome, result.bonus)
        // The empty-state view depends on the raw record count, not on shift totals.
        binding.statEmpty.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * 从服务端拉取 status=settled 的债单，用 parseDebts 汇总 amount 后追加到班次摘要。
     * 未登录则跳过；拉取失败时摘要保持基础文案。
     */
    private fun loadSettledIncome() {
        // The summary is left as the base text when the user is not logged in or the request
        // fails.
        val ctx = requireContext()
        if (!AuthManager.isLoggedIn(ctx)) return
        ApiClient.debtList("settled", ctx, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                // The list may sit under records, data or debts. If none of these keys is present
                // the sum is 0, and a zero settled line is still appended.
                val arr = json.optJSONArray("records")
                    ?: json.optJSONArray("data") ?: json.optJSONArray("debts") ?: JSONArray()
                // Sums every returned debt's amount and truncates the result with toInt.
                val sum = ApiClient.parseDebts(arr).sumOf { it.amount }.toInt()
                // The view update is posted to the main thread, and the _binding check skips it if
                // the view was destroyed while the request was in flight.
                activity?.runOnUiThread {
                    if (_binding != null) {
                        // 在班次摘要后追加「已结算」一行
                        binding.shiftSummary.text =
                            "$baseShiftSummary\n" + getString(R.string.stats_settled_line, sum)
                    }
                }
            }
            override fun onError(message: String) { /* 拉取失败保持基础文案 */ }
        })
    }

    /**
     * 把本月各类班次计数画成环形图 + 同色小点图例。
     * 配色取自 ShiftColors.palette；仅 value>0 的段参与绘制。
     */
    private fun renderPie(result: SalaryCalculator.MonthResult) {
        val ctx = requireContext()
        // 取填充色
        fun fill(shift: String, isOT: Boolean): Int =
            ShiftColors.palette(ctx, shift, isOT).second

        // 早晚班计数，加上半班配对中的满班数
        val dayNight = ShiftRule.SHIFTS.filter { it == "早班" || it == "晚班" }
            .sumOf { result.countMap[it] ?: 0 }
        // For example, 早班 2, 晚班 1 and pairings whose fullCount totals 1 give a slice value of 4.
        val halfDayNight = result.halfPairings.sumOf { it.fullCount }
        val dayNightTotal = dayNight + halfDayNight

        // Five fixed categories are built. The overtime slice reuses the 通班 palette with the
        // overtime flag set, so its color differs from plain full shifts.
        val rawSlices = listOf(
            ShiftPieView.Slice(getString(R.string.stats_pie_full), fill("通班", false),
                result.countMap["通班"] ?: 0),
            ShiftPieView.Slice(getString(R.string.stats_pie_daynight), fill("早班", false),
                dayNightTotal),
            ShiftPieView.Slice(getString(R.string.stats_pie_replace), fill("替班", false),
                result.countMap["替班"] ?: 0),
            ShiftPieView.Slice(getString(R.string.stats_pie_overtime), fill("通班", true),
                result.overtimeCount),
            ShiftPieView.Slice(getString(R.string.stats_pie_leave), fill("请假", false),
                result.countMap["请假"] ?: 0),
        )
        // 只保留非零段
        val slices = rawSlices.filter { it.value > 0 }
        // The chart and the legend use the same filtered list, so their order and colors match.
        binding.shiftPie.setData(slices)

        // 同色小点图例
        binding.pieLegend.removeAllViews()
        // With no slices, a single placeholder is shown and the method returns, which also avoids
        // dividing by a zero total below.
        if (slices.isEmpty()) {
            val tv = TextView(ctx).apply {
                text = getString(R.string.stats_pie_none)
                setTextColor(resources.getColor(R.color.text_secondary, null))
                setTextSize(14f)
            }
            binding.pieLegend.addView(tv)
            return
        }
        // The total is summed as Long before percentages are computed.
        val total = slices.sumOf { it.value.toLong() }
        slices.forEach { s ->
            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
            val dot = View(ctx).apply {
                layoutParams = LinearLayout.LayoutParams(dp(14), dp(14)).apply { setMarginEnd(dp(8)) }
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(s.color)
                }
            }
            // The percentage truncates toward zero. For example, values 3 and 1 give 75 and 25,
            // while three equal slices give 33 each and the legend adds up to 99.
            val pct = (s.value * 100.0 / total).toInt()
            val tv = TextView(ctx).apply {
                text = getString(R.string.stats_pie_legend, s.label, "${s.value}次", pct)
                setTextColor(resources.getColor(R.color.text_main, null))
                setTextSize(14f)
            }
            row.addView(dot)
            row.addView(tv)
            binding.pieLegend.addView(row)
        }
    }

    /**
     * Converts dp to pixels and truncates the result; for example, 14 dp at density 2.75 gives 38
     * px.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    // 收益明细：折叠时只显示提示，展开后逐项列出
    private fun refreshSalaryDetail(records: List<AttendanceRecord> = emptyList(), replaceAmount: Int = 0, bonus: Int = 0) {
        // Rebuilds the section from scratch on every call. The hint line is always added, and
        // everything after it only when the section is expanded. Shift lines use records read
        // again from the database, while replacement and holiday lines use the records passed in.
        binding.salaryDetail.removeAllViews()
        val hint = TextView(requireContext()).apply {
            text = getString(if (detailExpanded) R.string.stats_detail_expand else R.string.stats_detail_collapse)
            setTextColor(resources.getColor(R.color.text_secondary, null))
            setTextSize(12f)
        }
        binding.salaryDetail.addView(hint)
        if (!detailExpanded) return
        // The profile is read again here, and a missing profile prices shifts at the non-regular
        // rate.
        val db = (activity as MainActivity).db
        val regular = db.getProfile()?.isRegular ?: false
        val monthRecords = db.getRecordsByMonth(year, month)

        // 班次计价明细
        val baseTitle = TextView(requireContext()).apply {
            text = getString(R.string.stats_detail_base_title)
            setTextColor(resources.getColor(R.color.text_main, null))
            setTextSize(14f); setPadding(0, 12, 0, 2)
        }
        binding.salaryDetail.addView(baseTitle)
        var hasShift = false
        // Counts records whose shift name exactly matches each entry of ShiftRule.SHIFTS, in that
        // list's order.
        ShiftRule.SHIFTS.forEach { s ->
            val cnt = monthRecords.count { it.shift == s }
            if (cnt > 0) {
                if (s == "请假") {
                    // 请假无金额：按请假类型列出天数，金额记 0
                    monthRecords.filter { it.shift == "请假" }
                        .groupingBy { if (it.leaveType.isEmpty()) "请假" else "请假·${it.leaveType}" }
                        .eachCount().forEach { (tag, c) ->
                            binding.salaryDetail.addView(detailLine(getString(R.string.stats_detail_shift_line, tag, c, 0)))
                        }
                } else if (s in SalaryCalculator.HALF_SHIFTS) {
                    // 半班：每两次按满价计，余下一次按半价计
                    val full = cnt / 2
                    val half = cnt % 2
                    // For example, cnt 5 gives full 2 and half 1, priced as fullPriceForHalf times
                    // two plus halfPrice once.
                    val halfPay = SalaryCalculator.fullPriceForHalf(regular) * full +
                            SalaryCalculator.halfPrice(regular) * half
                    binding.salaryDetail.addView(detailLine(getString(R.string.stats_detail_half_line, s, cnt, full, half, halfPay)))
                } else {
                    // Other shifts are priced per record, as ShiftRule.price times the count.
                    binding.salaryDetail.addView(detailLine(getString(R.string.stats_detail_shift_line, s, cnt, ShiftRule.price(s, regular) * cnt)))
                }
                hasShift = true
            }
        }
        if (!hasShift) binding.salaryDetail.addView(detailLine(getString(R.string.stats_detail_no_replace)))

        // 替班金额
        val replaceTitle = TextView(requireContext()).apply {
            text = getString(R.string.stats_detail_replace_title)
            setTextColor(resources.getColor(R.color.text_main, null))
            setTextSize(14f); setPadding(0, 12, 0, 2)
        }
        binding.salaryDetail.addView(replaceTitle)
        // Unlike the total, this lists pending replacement shifts too and tags each with its
        // status; amounts follow the same stored-or-computed rule as load().
        val replaceList = records.filter { it.shift == "替班" }
        if (replaceList.isEmpty()) {
            binding.salaryDetail.addView(detailLine(getString(R.string.stats_detail_no_replace)))
        } else {
            replaceList.forEach { r ->
                val amt = if (r.amount > 0) r.amount.toInt()
                else CheckinActivity.amountOf(requireContext(), r.date)
                val tag = if (r.status == "settled") getString(R.string.replace_settled) else getString(R.string.replace_pending)
                binding.salaryDetail.addView(detailLine(getString(R.string.stats_detail_replace_line, r.date, amt) + "（$tag）"))
            }
        }

        // 加班奖励
        val bonusTitle = TextView(requireContext()).apply {
            text = getString(R.string.stats_detail_bonus_title)
            setTextColor(resources.getColor(R.color.text_main, null))
            setTextSize(14f); setPadding(0, 12, 0, 2)
        }
        binding.salaryDetail.addView(bonusTitle)
        // bonus is the calculator's overtime bonus passed from load(); a value of 0 shows the
        // no-bonus line.
        if (bonus > 0) {
            binding.salaryDetail.addView(detailLine(getString(R.string.stats_detail_bonus_line, bonus)))
        } else {
            binding.salaryDetail.addView(detailLine(getString(R.string.stats_detail_no_bonus)))
        }

        // 节假日奖励（按出勤天数达标档位；规则可编辑）
        val holidayTitle = TextView(requireContext()).apply {
            text = "节假日奖励（出勤天数达标档，规则可编辑）"
            setTextColor(resources.getColor(R.color.text_main, null))
            setTextSize(14f); setPadding(0, 12, 0, 2)
        }
        binding.salaryDetail.addView(holidayTitle)
        // Recomputed from the passed records with the rules stored at this moment.
        val holidayAmt = BonusManager.calcBonus(requireContext(), records)
        if (holidayAmt > 0) {
            binding.salaryDetail.addView(detailLine("出勤 ${BonusManager.dutyDays(records)} 天，节假日奖励 +¥$holidayAmt"))
        } else {
            binding.salaryDetail.addView(detailLine("未达标，节假日奖励 ¥0"))
        }

        // 自定义奖励
        val rewardTitle = TextView(requireContext()).apply {
            text = "自定义奖励（可编辑）"
            setTextColor(resources.getColor(R.color.text_main, null))
            setTextSize(14f); setPadding(0, 12, 0, 2)
        }
        binding.salaryDetail.addView(rewardTitle)
        // Read again from storage, so a value saved in the editor appears after the reload.
        val reward = SalaryCalculator.customReward(requireContext())
        if (reward > 0) {
            binding.salaryDetail.addView(detailLine("自定义奖励 +¥$reward"))
        } else {
            binding.salaryDetail.addView(detailLine("未设置自定义奖励 ¥0"))
        }

        // 社保扣款（默认478，可调；无社保不扣）
        val socialTitle = TextView(requireContext()).apply {
            text = "社保扣款（可调，默认478）"
            setTextColor(resources.getColor(R.color.text_main, null))
            setTextSize(14f); setPadding(0, 12, 0, 2)
        }
        binding.salaryDetail.addView(socialTitle)
        // The profile flag is read again, so this line matches the deduction text set in load().
        if (db.getProfile()?.hasSocialSecurity == true) {
            binding.salaryDetail.addView(detailLine("社保扣款 -¥${SalaryCalculator.socialDeduction(requireContext())}"))
        } else {
            binding.salaryDetail.addView(detailLine("未缴纳社保，不扣款"))
        }
    }

    /**
     * Common style for every line in the breakdown.
     */
    private fun detailLine(text: String): TextView = TextView(requireContext()).apply {
        this.text = text
        setTextColor(resources.getColor(R.color.text_secondary, null))
        setTextSize(13f); setPadding(0, 2, 0, 2)
    }

    // ---- 社保扣款编辑（默认478，可调）----

    private fun showSocialEditor() {
        // Opens a dialog prefilled with the stored deduction. Save writes only a non-negative
        // integer, and the negative button writes the default directly. Every write is followed by load()
        // so the totals refresh.
        val ctx = requireContext()
        val input = EditText(ctx).apply {
            hint = "社保扣款金额（元）"
            inputType = InputType.TYPE_CLASS_NUMBER
            setText(SalaryCalculator.socialDeduction(ctx).toString())
            setTextColor(resources.getColor(R.color.text_main, null))
            setTextSize(16f)
        }
        val container = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 8)
            addView(input)
        }
        AlertDialog.Builder(ctx)
            .setTitle("社保扣款金额")
            .setMessage("默认478元，仅影响统计页工资估算")
            .setView(container)
            .setPositiveButton("保存") { _, _ ->
                val v = input.text.toString().trim().toIntOrNull()
                // toIntOrNull returns null for blank text, non-numeric text or values beyond the
                // Int range, so those cases only show a toast and leave the stored value
                // unchanged.
                if (v != null && v >= 0) {
                    SalaryCalculator.saveSocialDeduction(ctx, v)
                    Toast.makeText(ctx, "已保存", Toast.LENGTH_SHORT).show()
                    load()
                } else Toast.makeText(ctx, "请输入有效金额", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("恢复默认478") { _, _ ->
                SalaryCalculator.saveSocialDeduction(ctx, SalaryCalculator.SOCIAL_SECURITY_DEDUCTION)
                Toast.makeText(ctx, "已恢复默认", Toast.LENGTH_SHORT).show()
                load()
            }
            .show()
    }

    // ---- 自定义奖励编辑 ----

    private fun showCustomRewardEditor() {
        // Follows the same flow as the social editor: the field is prefilled with the stored
        // value, save accepts only non-negative integers, and the negative button stores 0. Both
        // writes reload the screen.
        val ctx = requireContext()
        val input = EditText(ctx).apply {
            hint = "自定义奖励金额（元）"
            inputType = InputType.TYPE_CLASS_NUMBER
            setText(SalaryCalculator.customReward(ctx).toString())
            setTextColor(resources.getColor(R.color.text_main, null))
            setTextSize(16f)
        }
        val container = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 8)
            addView(input)
        }
        AlertDialog.Builder(ctx)
            .setTitle("自定义奖励")
            .setMessage("输入固定奖励金额，将计入当月工资总额")
            .setView(container)
            .setPositiveButton("保存") { _, _ ->
                val v = input.text.toString().trim().toIntOrNull()
                if (v != null && v >= 0) {
                    SalaryCalculator.saveCustomReward(ctx, v)
                    Toast.makeText(ctx, "已保存", Toast.LENGTH_SHORT).show()
                    load()
                } else Toast.makeText(ctx, "请输入有效金额", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("清零") { _, _ ->
                SalaryCalculator.saveCustomReward(ctx, 0)
                Toast.makeText(ctx, "已清零", Toast.LENGTH_SHORT).show()
                load()
            }
            .show()
    }

    // ---- 节假日奖励规则编辑（多档，出勤天数达标）----

    private fun showBonusEditor() {
        // Builds an editable list of threshold/reward rows from the stored rules. rowViews mirrors
        // the rows on screen and is the only thing read on save, so adding and deleting must keep
        // both in step.
        val ctx = requireContext()
        val rules = BonusManager.rules(ctx)
        val container = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(40, 24, 40, 8)
        }
        // 规则行容器
        val rowsBox = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        // Holds (days, reward) field pairs in display order; the save handler iterates this list.
        val rowViews = ArrayList<Pair<EditText, EditText>>()

        // Appends one row to rowsBox and its field pair to rowViews; null arguments give blank
        // fields for a new rule.
        fun addRow(threshold: Int?, reward: Int?) {
            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
            val etT = EditText(ctx).apply {
                hint = "达标天数"
                inputType = InputType.TYPE_CLASS_NUMBER
                setText(threshold?.toString() ?: "")
                setTextColor(resources.getColor(R.color.text_main, null))
                setTextSize(15f)
            }
            val etR = EditText(ctx).apply {
                hint = "奖励金额（元）"
                inputType = InputType.TYPE_CLASS_NUMBER
                setText(reward?.toString() ?: "")
                setTextColor(resources.getColor(R.color.text_main, null))
                setTextSize(15f)
            }
            val del = TextView(ctx).apply {
                text = "✕"
                textSize = 16f
                setTextColor(resources.getColor(R.color.deep_orange, null))
                setPadding(dp(10), dp(6), dp(2), dp(6))
                setOnClickListener {
                    rowsBox.removeView(row)
                    // Pair equality compares the two EditText references, so this removes exactly
                    // the pair created for this row.
                    rowViews.remove(etT to etR)
                }
            }
            row.addView(etT, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(etR, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(del)
            rowsBox.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(10)
            })
            rowViews.add(etT to etR)
        }

        // With no stored rules, the dialog still opens with one blank row to fill in.
        if (rules.isEmpty()) {
            addRow(null, null)
        } else {
            rules.forEach { addRow(it.threshold, it.reward) }
        }
        container.addView(rowsBox)

        val addBtn = TextView(ctx).apply {
            text = "+ 添加一条规则"
            textSize = 14f
            setTextColor(ThemeHelper.current(ctx).primaryDark)
            setPadding(0, dp(10), 0, dp(2))
            setOnClickListener { addRow(null, null) }
        }
        container.addView(addBtn)

        val tip = TextView(ctx).apply {
            text = "默认规则：满8天+200 / 满10天+300 / 满15天+500\n出勤天数达标档奖励累加；可添加多档自定义规则"
            setTextColor(resources.getColor(R.color.text_secondary, null))
            textSize = 12f
            setPadding(0, 8, 0, 0)
        }
        container.addView(tip)

        AlertDialog.Builder(ctx)
            .setTitle("节假日奖励规则")
            .setView(container)
            .setPositiveButton("保存") { _, _ ->
                val out = ArrayList<BonusManager.Rule>()
                // Rows with a blank or non-numeric field, a threshold of 0 or less, or a negative
                // reward are dropped without notice; valid rows keep their on-screen order.
                for ((etT, etR) in rowViews) {
                    val t = etT.text.toString().trim().toIntOrNull()
                    val r = etR.text.toString().trim().toIntOrNull()
                    if (t != null && t > 0 && r != null && r >= 0) {
                        out.add(BonusManager.Rule(t, r))
                    }
                }
                // If every row was dropped, nothing is saved, and the previously stored rules
                // remain in effect.
                if (out.isEmpty()) {
                    Toast.makeText(ctx, "规则无效，至少保留一组", Toast.LENGTH_SHORT).show()
                } else {
                    BonusManager.saveRules(ctx, out)
                    Toast.makeText(ctx, "规则已保存", Toast.LENGTH_SHORT).show()
                    load()
                }
            }
            .setNegativeButton("恢复默认") { _, _ ->
                BonusManager.saveRules(ctx, BonusManager.DEFAULT_RULES)
                // Restoring defaults saves BonusManager.DEFAULT_RULES without validating the rows
                // and then reloads.
                Toast.makeText(ctx, "已恢复默认规则", Toast.LENGTH_SHORT).show()
                load()
            }
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets any later server callback see null and skip its view update.
        _binding = null
    }
}
