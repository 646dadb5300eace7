/*
 * Shows one month of attendance records as a scrollable list of cards, led by a summary card that
 * counts each shift type, leave sub-types, substitute shifts and server-side shift swaps. The year
 * and month fields drive load(), which rebuilds the whole container each time it runs: on resume,
 * on month navigation, and after a settle toggle or a delete. The swap count is fetched
 * asynchronously into a TextView that load() creates and hands to both buildStatsCard and
 * loadSwapStats. Tapping a card opens the check-in editor, or a menu for "替班" records;
 * long-pressing asks to delete it.
 */
package com.example.attendance.ui

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.example.attendance.CheckinActivity
import com.example.attendance.MainActivity
import com.example.attendance.R
import com.example.attendance.data.AttendanceRecord
import com.example.attendance.data.ShiftRule
import com.example.attendance.databinding.FragmentRecordsBinding
import com.example.attendance.logic.ApiClient
import com.example.attendance.logic.AuthManager
import com.example.attendance.logic.ShiftColors
import com.google.android.material.card.MaterialCardView

import java.time.LocalDate

import org.json.JSONArray
import org.json.JSONObject

/**
 * 考勤记录（月度卡片）
 */
class RecordsFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window, so no view code may run after the view is destroyed.
     */
    private var _binding: FragmentRecordsBinding? = null
    private val binding get() = _binding!!
    /**
     * The month being shown, shared by the navigation buttons and load(); it starts at the current
     * month each time the fragment is created.
     */
    private var year  = LocalDate.now().year
    private var month = LocalDate.now().monthValue

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        _binding = FragmentRecordsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnPrevMonth.setOnClickListener {
            // Wraps across year boundaries. For example, going back from month 1 sets month to 0,
            // which becomes 12 of the previous year.
            month--; if (month == 0) { month = 12; year-- }
            load()
        }
        binding.btnNextMonth.setOnClickListener {
            month++; if (month == 13) { month = 1; year++ }
            load()
        }
    }

    /**
     * Reloading here picks up records changed in CheckinActivity when the user returns to this
     * screen.
     */
    override fun onResume() { super.onResume(); load() }

    private fun load() {
        // Assumes the host activity is MainActivity and takes the database from it; any other host
        // fails with a cast exception.
        val db = (activity as MainActivity).db
        val recordsAll = db.getRecordsByMonth(year, month)
            .sortedByDescending { it.date }  // 倒序：最新在上

        binding.recordsMonthTitle.text = String.format("%d年%d月", year, month)
        // Every load rebuilds from scratch, so the old cards are cleared first and the stats card
        // always ends up at the top.
        binding.recordsContainer.removeAllViews()

        // 换班次数统计用文本视图（先占位，异步填）
        val swapStatsTv = TextView(requireContext())
        // The same TextView instance is placed in the card here and filled in later by
        // loadSwapStats, so both calls must receive this one object.
        binding.recordsContainer.addView(buildStatsCard(recordsAll, swapStatsTv))

        // 产生换班次数（异步加载 + 明细）
        loadSwapStats(swapStatsTv)

        if (recordsAll.isEmpty()) {
            binding.recordsEmpty.visibility     = View.VISIBLE
            binding.recordsEmptyArt.visibility  = View.VISIBLE
        } else {
            binding.recordsEmpty.visibility    = View.GONE
            binding.recordsEmptyArt.visibility = View.GONE
            recordsAll.forEach { addRecordCard(it) }
        }
    }

    /** 统计卡片：本月各班次天数 + 请假去向 + 替班 + 换班次数 */
    private fun buildStatsCard(records: List<AttendanceRecord>, swapStatsTvOut: TextView): LinearLayout {
        val ctx = requireContext()
        val card = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            background  = GradientDrawable().apply {
                cornerRadius = dp(16).toFloat()
                setColor(ContextCompat.getColor(ctx, R.color.cream_card))
            }
            setPadding(dp(14), dp(10), dp(14), dp(10))
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).also { it.bottomMargin = dp(12) }
        }

        val titleTv = TextView(ctx).apply {
            text = getString(R.string.records_stats_title)
            setTextColor(ContextCompat.getColor(ctx, R.color.text_main))
            textSize = 16f
            setTypeface(typeface, Typeface.BOLD)
        }
        card.addView(titleTv)

        // 主班次统计
        val shiftLines = StringBuilder()
        // Builds a map from shift to count. The loop below lists only shifts that appear in
        // ShiftRule.SHIFTS, in that list's order.
        val grouped = records.groupingBy { it.shift }.eachCount()
        ShiftRule.SHIFTS.forEach { shift ->
            val cnt = grouped[shift] ?: 0
            // "请假" is left out here because the leave block below breaks it down by leaveType.
            if (cnt > 0 && shift != "请假") shiftLines.append(getString(R.string.records_stats_shift_line, shift, cnt)).append("\n")
        }

        // 请假去向分布（按 leaveType 分组）
        val leaveRecords = records.filter { it.shift == "请假" }
        // An empty leaveType counts as plain "请假". A leaveType of X counts under "请假·X", so each
        // leave kind gets its own line.
        val leaveGroup = leaveRecords.groupingBy {
            if (it.leaveType.isEmpty()) "请假" else "请假·${it.leaveType}"
        }.eachCount()
        leaveGroup.forEach { (label, cnt) ->
            shiftLines.append(getString(R.string.records_stats_shift_line, label, cnt)).append("\n")
        }

        // 替班统计（合并到同一区域显示）
        val replaceCnt = grouped["替班"] ?: 0
        if (replaceCnt > 0) {
            shiftLines.append(getString(R.string.records_stats_replace_line, replaceCnt)).append("\n")
        }

        // When the month has no shift, leave or substitute lines, the text block is skipped
        // entirely instead of showing an empty view.
        if (shiftLines.isNotEmpty()) {
            val shiftTv = TextView(ctx).apply {
                // trimEnd drops the trailing newline left by the last append.
                text = shiftLines.toString().trimEnd()
                setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
                textSize = 13f
            }
            card.addView(shiftTv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).also { it.topMargin = dp(4) })
        }

        // 换班次数（异步，初始占位）
        val swapTv = swapStatsTvOut.apply {
            // Starts at zero with a loading note, which stays until the swap callback replaces the
            // text.
            text = getString(R.string.records_stats_swap_line, 0) + "\n（换班统计加载中…）"
            setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
            textSize = 13f
        }
        card.addView(swapTv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT).also { it.topMargin = dp(6) })

        return card
    }

    /** 从服务器拉历史换班记录并在统计卡显示总次数与明细 */
    private fun loadSwapStats(swapStatsTvOut: TextView) {
        val ctx = requireContext()
        // Without a login no request is made, and the count shows zero.
        if (!AuthManager.isLoggedIn(ctx)) {
            swapStatsTvOut.text = getString(R.string.records_stats_swap_line, 0)
            return
        }
        // A missing name reads as "", so matching relies on fromName or toName being empty.
        val myName = AuthManager.name(ctx)
        ApiClient.swapList(ctx, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                // The list is read from "records", then "data", then "swaps"; if none exists, an
                // empty array gives zero swaps.
                val arr = json.optJSONArray("records")
                    ?: json.optJSONArray("data")
                    ?: json.optJSONArray("swaps")
                    ?: JSONArray()
                val swaps = ApiClient.parseSwaps(arr)
                // Keeps only swaps where the current user is on either side.
                val mine = swaps.filter { it.fromName == myName || it.toName == myName }
                // 按换班对象分组统计
                val partnerCount = LinkedHashMap<String, Int>()
                mine.forEach {
                    // The partner is whichever side is not the user. For swaps A→me, me→B, A→me
                    // the map is {A=2, B=1}, and LinkedHashMap keeps first-seen order.
                    val partner = if (it.fromName == myName) it.toName else it.fromName
                    partnerCount[partner] = (partnerCount[partner] ?: 0) + 1
                }
                // The result is posted to the UI thread before the TextView is touched.
                activity?.runOnUiThread {
                    val detail = buildString {
                        append(getString(R.string.records_stats_swap_line, mine.size))
                        if (partnerCount.isNotEmpty()) {
                            append("\n").append(getString(R.string.records_stats_swap_detail)).append("：")
                            partnerCount.forEach { (name, cnt) ->
                                append("\n与").append(name).append(" 换班 ").append(cnt).append(" 次")
                            }
                        }
                    }
                    swapStatsTvOut.text = detail
                }
            }
            override fun onError(message: String) {
                swapStatsTvOut.text = ctx.getString(R.string.records_stats_swap_line, 0)
            }
        })
    }

    private fun addRecordCard(record: AttendanceRecord) {
        val ctx = requireContext()
        // Expects an ISO date; if parsing fails the date is null, and the raw record.date string
        // is shown unchanged.
        val date = try { LocalDate.parse(record.date) } catch (_: Exception) { null }

        // 日期展示
        val dateStr = date?.let {
            // Shows month and day without zero padding, plus the Chinese weekday character from
            // weekdayCn.
            String.format("%d月%d日 · 周%s", it.monthValue, it.dayOfMonth, weekdayCn(it))
        } ?: record.date

        val card = MaterialCardView(ctx).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).also { it.bottomMargin = dp(10) }
            radius          = dp(18).toFloat()
            cardElevation   = 2f
            setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.cream_card))
            isClickable     = true
            isFocusable     = true
        }

        val inner = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(12), dp(16), dp(12))
        }

        // ── 行1：日期 + 班次（带颜色）──────────────────────────────
        val row1 = LinearLayout(ctx).apply {
            orientation  = LinearLayout.HORIZONTAL
            gravity      = Gravity.CENTER_VERTICAL
        }
        val dateTv = TextView(ctx).apply {
            text = dateStr
            setTextColor(ContextCompat.getColor(ctx, R.color.text_main))
            textSize = 16f
            setTypeface(typeface, Typeface.BOLD)
        }
        // Zero width with weight 1 makes the date fill the remaining space, which pushes the shift
        // pill to the right edge.
        row1.addView(dateTv, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        // 请假类型标签
        val displayShift = if (record.shift == "请假" && record.leaveType.isNotEmpty()) {
            "请假·${record.leaveType}"
        } else {
            record.shift
        }

        val shiftTv = TextView(ctx).apply {
            text = displayShift
            textSize = 13f
            // palette returns a background/foreground pair chosen from the raw shift and the
            // overtime flag.
            val (bg, fg) = ShiftColors.palette(ctx, record.shift, record.isOvertime)
            setTextColor(fg)
            setPadding(dp(12), dp(4), dp(12), dp(4))
            background = GradientDrawable().apply {
                // A radius larger than half the text height rounds the ends fully, giving a pill
                // shape.
                cornerRadius = dp(50).toFloat()
                setColor(bg)
            }
        }
        row1.addView(shiftTv)
        inner.addView(row1)

        // ── 行2：备注标签 ────────────────────────────────────────
        val tags = mutableListOf<String>()
        if (record.isOvertime) tags += getString(R.string.records_overtime)
        if (record.shift == "替班") {
            // 优先用记录中的金额，否则读本地保存的金额
            val amount = if (record.amount > 0) record.amount.toInt()
                         else CheckinActivity.amountOf(ctx, record.date)
            // Only the exact status "settled" gets the settled tag; any other status shows as
            // pending.
            val amountStr = if (record.status == "settled")
                getString(R.string.replace_settled_tag, amount)
            else
                getString(R.string.replace_pending_tag, amount)
            tags += amountStr
        }
        // 本地保存的备注
        val localNote = CheckinActivity.noteOf(ctx, record.date)
        if (localNote.isNotEmpty()) tags += getString(R.string.note_title) + "：" + localNote

        if (tags.isNotEmpty()) {
            val tagTv = TextView(ctx).apply {
                text = tags.joinToString(" · ")
                textSize = 13f
                setTextColor(ContextCompat.getColor(ctx, R.color.deep_orange))
            }
            inner.addView(tagTv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).also { it.topMargin = dp(6) })
        }

        card.addView(inner)

        // 点击 → 编辑/替班菜单
        card.setOnClickListener {
            if (record.shift == "替班") {
                // 替班：弹出编辑/结算/删除菜单
                showReplaceMenu(record)
            } else {
                editRecord(record)
            }
        }
        // 长按 → 删除
        card.setOnLongClickListener {
            confirmDelete(record)
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }

        binding.recordsContainer.addView(card)
    }

    private fun showReplaceMenu(record: AttendanceRecord) {
        val ctx = requireContext()
        // The middle item offers the opposite of the current state: unsettle when settled, settle
        // otherwise.
        val settleLabel = if (record.status == "settled")
            getString(R.string.records_replace_menu_unsettle)
        else
            getString(R.string.records_replace_menu_settle)

        val items = arrayOf(
            getString(R.string.records_replace_menu_edit),
            settleLabel,
            getString(R.string.records_delete)
        )
        AlertDialog.Builder(ctx)
            .setTitle(record.date)
            .setItems(items) { _, which ->
                when (which) {
                    0 -> editRecord(record)
                    1 -> toggleReplaceSettle(record, settle = record.status != "settled")
                    2 -> confirmDelete(record)
                }
            }
            .setNegativeButton(getString(R.string.records_cancel), null)
            .show()
    }

    private fun toggleReplaceSettle(record: AttendanceRecord, settle: Boolean) {
        val ctx    = requireContext()
        val db     = (activity as MainActivity).db
        val today  = LocalDate.now().toString()
        val status = if (settle) "settled" else "pending"
        // Settling stamps today's ISO date, and unsettling clears the date to an empty string.
        val dateOut = if (settle) today else ""
        db.setReplaceStatus(record.date, status, dateOut)
        Toast.makeText(ctx,
            if (settle) R.string.records_replace_settled_toast
            else R.string.records_replace_unsettled_toast,
            Toast.LENGTH_SHORT).show()
        // The local change is written and shown first, so the UI updates even when offline or not
        // logged in.
        load()
        if (!AuthManager.isLoggedIn(ctx)) return
        val cb = object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {}
            // A sync failure only shows a toast; the local status is not rolled back.
            override fun onError(message: String) {
                Toast.makeText(ctx, ctx.getString(R.string.records_replace_sync_fail, message),
                    Toast.LENGTH_SHORT).show()
            }
        }
        if (settle) ApiClient.attendanceSettle(record.date, today, ctx, cb)
        else        ApiClient.attendanceUnsettle(record.date, ctx, cb)
    }

    private fun editRecord(record: AttendanceRecord) {
        // Substitute records open the editor in "replace" mode, and everything else in "normal"
        // mode.
        val kind = if (record.shift == "替班") CheckinActivity.MODE_REPLACE else CheckinActivity.MODE_NORMAL
        CheckinActivity.start(requireContext(), kind, record.date)
    }

    private fun confirmDelete(record: AttendanceRecord) {
        val ctx = requireContext()
        AlertDialog.Builder(ctx)
            .setMessage(getString(R.string.records_delete_confirm, record.date))
            .setPositiveButton(getString(R.string.records_delete)) { _, _ ->
                val db = (activity as MainActivity).db
                // Deletion is keyed by date alone. The locally saved amount is cleared only for
                // "替班" records, while the note is always cleared.
                db.deleteRecord(record.date)
                if (record.shift == "替班") {
                    CheckinActivity.clearAmount(ctx, record.date)
                }
                CheckinActivity.clearNote(ctx, record.date)
                Toast.makeText(ctx, R.string.records_deleted, Toast.LENGTH_SHORT).show()
                load()
            }
            .setNegativeButton(getString(R.string.records_cancel), null)
            .show()
    }

    /**
     * dayOfWeek runs from 1 for Monday to 7 for Sunday; 7 falls to else and gives "日".
     */
    private fun weekdayCn(d: LocalDate) = when (d.dayOfWeek.value) {
        1 -> "一"; 2 -> "二"; 3 -> "三"; 4 -> "四"
        5 -> "五"; 6 -> "六"; else -> "日"
    }

    /**
     * Converts dp to pixels, truncating. At density 2.75, dp(16) is 44.0, giving 44 px, and dp(10)
     * is 27.5, giving 27 px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    /**
     * Releases the binding so the destroyed view hierarchy is not kept alive by the fragment.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
