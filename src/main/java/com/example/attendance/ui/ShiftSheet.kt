/*
 * Builds and runs a bottom-sheet dialog that records, edits or deletes one day's attendance
 * record. show() inflates the sheet and uses entryMode to choose the hint, the shift buttons and
 * the default shift. It then prefills from any record stored under the day's yyyy-MM-dd key and
 * wires up the save, clear and note buttons. The chosen shift lives in a local var that the button
 * listeners capture, and highlightShiftButtons and refreshReplaceBox must run after every change
 * so the grid and the amount box follow it. Saving writes the record through DbHelper, keeps the
 * 替班 amount and the note in CheckinActivity's own per-date stores, and reports 替班 or leave entries
 * through ApiClient when logged in.
 */
package com.example.attendance.ui

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.example.attendance.CheckinActivity
import com.example.attendance.R
import com.example.attendance.SwapActivity
import com.example.attendance.data.AttendanceRecord
import com.example.attendance.data.DbHelper
import com.example.attendance.data.Profile
import com.example.attendance.data.ShiftRule
import com.example.attendance.data.StationList
import com.example.attendance.logic.ApiClient
import com.example.attendance.logic.AuthManager
import com.example.attendance.logic.ShiftColors
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import org.json.JSONObject

/**
 * 底部滑出打卡面板。
 * 打卡方式：本班打卡 / 加班 / 替班值班（填金额）/ 换班（跳转换班页找对方确认）/ 请假。
 */
object ShiftSheet {

    /**
     * Entry modes passed to show(). Each mode fixes the hint text, the buttons offered, the
     * default shift and whether the overtime switch is shown.
     */
    const val ENTRY_NORMAL = 0
    const val ENTRY_DUTY = 1
    const val ENTRY_OVERTIME = 2
    const val ENTRY_REPLACE = 3      // 替班值班
    const val ENTRY_SWAP = 4         // 换班
    const val ENTRY_LEAVE = 5        // 请假

    /**
     * Returns nothing. onChanged runs after a save or a clear, once the dialog is dismissed.
     * onDismiss, when given, runs whenever the sheet closes, including swipe-away and those two
     * actions.
     */
    fun show(
        activity: Activity,
        date: LocalDate,
        db: DbHelper,
        profile: Profile,
        onChanged: () -> Unit,
        entryMode: Int = ENTRY_NORMAL,
        onDismiss: (() -> Unit)? = null
    ) {
        val dialog = BottomSheetDialog(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.item_shift_sheet, null)
        dialog.setContentView(view)
        if (onDismiss != null) {
            dialog.setOnDismissListener { onDismiss() }
        }

        // 调低背后幕布的暗度，让日历可见
        dialog.setOnShowListener {
            dialog.window?.setDimAmount(0.2f)

            // 沉浸式导航栏下，在内容视图底部补上系统栏 inset，防止操作按钮被导航栏遮住
            val padBottom = view.paddingBottom
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                val sysBottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                // Padding is set to the layout's bottom padding plus the inset only when the system
                // bars report a bottom inset, so repeated passes do not add it again. Returning
                // CONSUMED keeps the insets from passing on to child views.
                if (sysBottom > 0) {
                    v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, padBottom + sysBottom)
                }
                WindowInsetsCompat.CONSUMED
            }
            // Asks for a fresh insets pass so the listener runs now that the window is showing.
            view.requestApplyInsets()
        }

        // This key is shared by the database record, the amount store and the note store. The
        // month and day are zero-padded, so month 3, day 5 gives a key ending in -03-05.
        val dateKey = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

        val tvDate = view.findViewById<TextView>(R.id.sheetDateTitle)
        val tvHint = view.findViewById<TextView>(R.id.sheetHint)
        val spinnerStation = view.findViewById<Spinner>(R.id.sheetStation)
        val switchOvertime = view.findViewById<Switch>(R.id.sheetOvertime)
        val shiftGroup = view.findViewById<LinearLayout>(R.id.shiftContainer)
        val llReplaceAmount = view.findViewById<LinearLayout>(R.id.replaceAmountBox)
        val etReplaceAmount = view.findViewById<EditText>(R.id.sheetReplaceAmount)
        val etHours = view.findViewById<EditText>(R.id.sheetHours)
        val btnClear = view.findViewById<Button>(R.id.btnClear)
        val btnSave = view.findViewById<Button>(R.id.btnSave)
        // 备注只读展示，可点击小按钮打开弹框编辑
        val tvSheetNote = view.findViewById<TextView>(R.id.sheetNoteText)
        val btnEditSheetNote = view.findViewById<Button>(R.id.btnEditNote)

        // The title shows unpadded year, month and day numbers, then the weekday name from
        // weekdayName.
        tvDate.text = "${date.year}年${date.monthValue}月${date.dayOfMonth}日 · ${weekdayName(date)}"

        // ShiftRule decides from the profile's effective start date whether this is a scheduled
        // duty day. The result sets the switch label, the default overtime state and the
        // normal-mode hint.
        val isDuty = ShiftRule.isDutyDay(date, profile.effectiveStartDate())
        switchOvertime.text = if (isDuty) "本班上班日" else "加班（本应休息日上班）"
        // 加班入口或休息日默认勾选加班
        val defaultOT = entryMode == ENTRY_OVERTIME || !isDuty
        // Example: in ENTRY_NORMAL on a rest day isDuty is false, so the switch starts checked. On
        // a duty day it starts unchecked unless entryMode is ENTRY_OVERTIME.
        switchOvertime.isChecked = defaultOT

        tvHint.text = when (entryMode) {
            ENTRY_DUTY -> "本班打卡：选择本班班次保存"
            ENTRY_OVERTIME -> "休息日上班，记为加班（橙色标识）"
            ENTRY_REPLACE -> "替人值班：填写替班金额后保存"
            ENTRY_SWAP -> "换班：选择要换到的班次并保存，再到换班页找对方确认"
            ENTRY_LEAVE -> "请假记录：请选择请假的班次类型（早班/晚班/通班）"
            else -> if (isDuty) "今日为本班上班日，上班地点默认固定站点" else "今日为休息日，上班记为加班"
        }

        val stationAdapter = ArrayAdapter(activity, R.layout.spinner_item_dark, StationList.STATIONS)
        stationAdapter.setDropDownViewResource(R.layout.spinner_dropdown_dark)
        spinnerStation.adapter = stationAdapter
        // indexOf gives -1 when the profile's fixed station is not in StationList, so the spinner
        // falls back to the first station.
        val fixedIdx = StationList.STATIONS.indexOf(profile.fixedStation).let { if (it < 0) 0 else it }
        spinnerStation.setSelection(fixedIdx)

        // 班次按钮集：本班打卡/加班=仅通班；替班=仅替班；换班=早一/早二/晚一/晚二/早班/晚班/通班；
        // 请假=仅三种请假类型；其余为全部班次 + 替班 + 换班
        val shiftChoices = when (entryMode) {
            ENTRY_DUTY, ENTRY_OVERTIME -> listOf("通班")
            ENTRY_REPLACE -> listOf("替班")
            ENTRY_SWAP -> listOf("早一", "早二", "晚一", "晚二", "早班", "晚班", "通班")
            ENTRY_LEAVE -> listOf("早班请假", "晚班请假", "通班请假")
            else -> ShiftRule.SHIFTS + listOf("替班") + listOf("换班")
        }
        var selectedShift = when (entryMode) {
            ENTRY_REPLACE -> "替班"
            ENTRY_SWAP -> "早一"          // 换班默认早一，可改
            ENTRY_LEAVE -> "早班请假"
            else -> "通班"
        }
        // 换班/请假固定为对应类型，不展示加班开关
        if (entryMode == ENTRY_SWAP || entryMode == ENTRY_LEAVE) {
            switchOvertime.visibility = View.GONE
        }

        // 按钮网格：每排最多 3 个，等分宽度
        shiftGroup.removeAllViews()
        // Ceiling division into rows of three. The seven swap choices give (7+2)/3 = 3 rows
        // holding 3, 3 and 1 buttons.
        val rowsCount = (shiftChoices.size + 2) / 3
        for (r in 0 until rowsCount) {
            val rowLayout = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            for (i in 0 until 3) {
                val idx = r * 3 + i
                // Stops filling the last row once the choices run out, leaving it shorter.
                if (idx >= shiftChoices.size) break
                val shift = shiftChoices[idx]
                // “换班”是跳转动作（去换班页），不是选班次，强制整行铺满、不和其它按钮扎堆
                val isSwapBtn = shift == "换班"
                val btn = MaterialButton(
                    activity, null,
                    com.google.android.material.R.attr.materialButtonOutlinedStyle
                ).apply {
                    text = if (isSwapBtn) "⇄ 换班" else shift
                    isAllCaps = false      // 不自动转大写
                    // Normal buttons use width 0 and weight 1 to share the row equally. The 换班
                    // button takes the full width and no weight.
                    layoutParams = LinearLayout.LayoutParams(
                        if (isSwapBtn) ViewGroup.LayoutParams.MATCH_PARENT else 0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        if (isSwapBtn) 0f else 1f
                    ).apply { val m = dp(activity, 2); setMargins(m, m, m, m) }
                }
                btn.setOnClickListener {
                    // 换班 never becomes the selected shift. It closes the sheet and opens
                    // SwapActivity without saving anything.
                    if (isSwapBtn) {
                        // 进入换班页
                        dialog.dismiss()
                        activity.startActivity(Intent(activity, SwapActivity::class.java))
                        return@setOnClickListener
                    }
                    // Both helpers must run after each tap, or the highlight and the amount box
                    // would still show the previous shift.
                    selectedShift = shift
                    highlightShiftButtons(activity, shiftGroup, selectedShift)
                    refreshReplaceBox(llReplaceAmount, selectedShift, entryMode)
                }
                rowLayout.addView(btn)
            }
            shiftGroup.addView(rowLayout)
        }

        // 已有记录则预填
        val existed = db.getRecord(dateKey)
        // Prefill rules: only ENTRY_NORMAL takes the stored shift. ENTRY_LEAVE maps the stored
        // leaveType back to its button label and keeps the default for any other value. The other
        // modes keep their fixed default.
        existed?.let { rec ->
            selectedShift = if (entryMode == ENTRY_NORMAL) rec.shift else selectedShift
            // 请假模式按已有记录的请假类型预选
            if (entryMode == ENTRY_LEAVE) {
                selectedShift = when (rec.leaveType) {
                    "早班" -> "早班请假"; "晚班" -> "晚班请假"; "通班" -> "通班请假"
                    else -> selectedShift
                }
            }
            // Overtime is restored only in modes where the switch stays visible. An unknown stored
            // station falls back to index 0.
            if (entryMode != ENTRY_SWAP && entryMode != ENTRY_LEAVE) switchOvertime.isChecked = rec.isOvertime
            val si = StationList.STATIONS.indexOf(rec.station)
            spinnerStation.setSelection(if (si < 0) 0 else si)
            if (rec.hours > 0) {
                // Whole hours are shown without a decimal, so 8.0 shows as 8 while 7.5 stays 7.5.
                // Zero or negative hours leave the field empty.
                etHours.setText(if (rec.hours == rec.hours.toLong().toDouble()) rec.hours.toLong().toString() else rec.hours.toString())
            }
        }
        // 替班读独立的金额映射（换班不存金额，不读）
        if (selectedShift == "替班") {
            // The amount comes from CheckinActivity's per-date store, not from the record. A value
            // of zero or less leaves the field blank.
            val a = CheckinActivity.amountOf(activity, dateKey)
            if (a > 0) etReplaceAmount.setText(a.toString())
        }
        // First sync of the highlight and the amount box, once the defaults and the prefill have
        // settled selectedShift.
        highlightShiftButtons(activity, shiftGroup, selectedShift)
        refreshReplaceBox(llReplaceAmount, selectedShift, entryMode)

        btnSave.setOnClickListener {
            // Falls back to the profile's fixed station when the spinner has no selection or an
            // empty item.
            val station = spinnerStation.selectedItem?.toString().orEmpty().ifEmpty { profile.fixedStation }

            // 金额账本：替班存；原记录是替班而现在不是就清
            if (selectedShift == "替班") {
                // Empty or unparsable input is stored as 0.
                val amt = etReplaceAmount.text.toString().trim().toIntOrNull() ?: 0
                CheckinActivity.saveAmount(activity, dateKey, amt)
            } else if (existed?.shift == "替班") {
                CheckinActivity.clearAmount(activity, dateKey)
            }
            // 保存的班次名；请假统一用“请假”，具体是哪类存在 leaveType（早班/晚班/通班）
            val recShift = if (entryMode == ENTRY_LEAVE) "请假" else selectedShift
            // Maps the label back to the stored leave type. For example, 晚班请假 gives shift 请假 with
            // leaveType 晚班. Outside leave mode a stored 请假 left unchanged keeps its leave type,
            // and any other shift has none.
            val leaveType = if (entryMode == ENTRY_LEAVE) when (selectedShift) {
                "早班请假" -> "早班"; "晚班请假" -> "晚班"; "通班请假" -> "通班"; else -> ""
            } else if (recShift == "请假") existed?.leaveType.orEmpty() else ""
            // Leave and swap entries always save isOvertime as false, whatever state the hidden
            // switch is in.
            val isOT = recShift != "请假" && entryMode != ENTRY_SWAP && switchOvertime.isChecked
            // Hours are clamped to 0..24, so 30 saves as 24.0. Empty or unparsable input saves as
            // 0.0.
            val hoursVal = etHours.text.toString().trim().toDoubleOrNull()?.coerceIn(0.0, 24.0) ?: 0.0
            val note = CheckinActivity.noteOf(activity, dateKey)   // 备注来自弹框、存自己的映射

            // 替班且原记录也是替班时保留原 status / settleDate，否则从 pending 开始
            val keepStatus = selectedShift == "替班" && existed?.shift == "替班"
            // amount parses the same field again that was written to the amount store, so both
            // hold the same number, stored here as a Double.
            val newRec = AttendanceRecord(
                date = dateKey,
                shift = recShift,
                isOvertime = isOT,
                station = station,
                hours = hoursVal,
                note = note,
                amount = if (selectedShift == "替班") (etReplaceAmount.text.toString().trim().toIntOrNull() ?: 0).toDouble() else 0.0,
                status = if (keepStatus) existed?.status ?: "pending" else "pending",
                settleDate = if (keepStatus) existed?.settleDate ?: "" else "",
                leaveType = leaveType
            )
            // The record is stored before the sheet closes and onChanged runs, so the caller reads
            // the new data when it refreshes.
            db.saveRecord(newRec)
            dialog.dismiss()
            onChanged()
            val msg = if (entryMode == ENTRY_LEAVE && leaveType.isNotEmpty()) "已记录 ${date.dayOfMonth}日 ${leaveType}请假"
                else "已记录 ${date.dayOfMonth}日 $recShift"
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
            // Only 替班 and leave entries are reported to the server, and only while AuthManager
            // reports a login. Other shifts stay local.
            val needReport = selectedShift == "替班" || entryMode == ENTRY_LEAVE
            if (needReport && AuthManager.isLoggedIn(activity)) {
                // The outcome only produces a toast. A failed upload leaves the locally saved
                // record as it is.
                ApiClient.checkin(newRec, activity, object : ApiClient.ApiCallback {
                    override fun onSuccess(json: JSONObject) {
                        Toast.makeText(activity, if (entryMode == ENTRY_LEAVE) "请假已同步云端" else "替班已同步云端", Toast.LENGTH_SHORT).show()
                    }
                    override fun onError(message: String) {
                        Toast.makeText(activity, (if (entryMode == ENTRY_LEAVE) "请假云端同步失败：" else "替班云端同步失败：") + message, Toast.LENGTH_SHORT).show()
                    }
                })
            }
        }

        // 备注小按钮（展示块 + 编辑按钮）：读写账本；保存后刷新展示
        refreshSheetNote(activity, dateKey, tvSheetNote)
        // Note edits are saved at once by the note dialog, apart from the Save button, which reads
        // the stored note when it runs.
        btnEditSheetNote.setOnClickListener {
            showNoteEditDialog(activity, dateKey) { refreshSheetNote(activity, dateKey, tvSheetNote) }
        }

        btnClear.setOnClickListener {
            // Removes the record and its side data: the amount only if the loaded record was 替班,
            // the note in every case.
            db.deleteRecord(dateKey)
            if (existed?.shift == "替班") CheckinActivity.clearAmount(activity, dateKey)
            CheckinActivity.clearNote(activity, dateKey)   // 删记录时一并清备注
            dialog.dismiss()
            onChanged()
        }

        dialog.show()
    }

    /**
     * Runs at setup and after each shift tap. GONE takes the box out of the layout instead of
     * leaving empty space.
     */
    private fun refreshReplaceBox(llReplaceAmount: LinearLayout, selectedShift: String, entryMode: Int) {
        // 只有“替班”选中且非换班/请假 才显示金额框
        llReplaceAmount.visibility = if (selectedShift == "替班" && entryMode != ENTRY_SWAP && entryMode != ENTRY_LEAVE) View.VISIBLE else View.GONE
    }

    /** 刷新弹框里的备注展示（空则显示占位） */
    private fun refreshSheetNote(activity: Activity, dateKey: String, tv: TextView) {
        // Reads from CheckinActivity's store on every call, so the text reflects what the note
        // dialog saved.
        val n = CheckinActivity.noteOf(activity, dateKey)
        tv.text = if (n.isEmpty()) activity.getString(R.string.note_empty) else n
    }

    /** 备注编辑弹框；保存后回调刷新展示 */
    private fun showNoteEditDialog(activity: Activity, dateKey: String, onSaved: () -> Unit) {
        val current = CheckinActivity.noteOf(activity, dateKey)
        val input = EditText(activity).apply {
            setText(current)
            hint = activity.getString(R.string.note_hint)
            setTextColor(ContextCompat.getColor(activity, R.color.text_main))
            textSize = 15f
            isSingleLine = false
        }
        // Cancel closes without saving. The positive button saves the trimmed text, runs onSaved
        // to refresh the sheet, then shows a toast. A note of only spaces saves as empty and shows
        // the placeholder.
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.note_edit))
            .setView(input)
            .setPositiveButton(activity.getString(R.string.sheet_save)) { _, _ ->
                CheckinActivity.saveNote(activity, dateKey, input.text.toString().trim())
                onSaved()
                Toast.makeText(activity, R.string.note_saved, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(activity.getString(R.string.records_cancel), null)
            .show()
    }

    /**
     * Selection is matched by comparing each button's text with the selected shift name. Every
     * child of the group is cast to a row LinearLayout of MaterialButtons, which is how show()
     * builds it.
     */
    private fun highlightShiftButtons(activity: Activity, group: LinearLayout, selected: String) {
        val gray = ContextCompat.getColor(activity, R.color.gray_bg)
        val white = ContextCompat.getColor(activity, R.color.white)
        val textMain = ContextCompat.getColor(activity, R.color.text_main)
        // Every button is repainted on each call, so the previously selected one goes back to
        // gray.
        for (r in 0 until group.childCount) {
            val row = group.getChildAt(r) as LinearLayout
            for (c in 0 until row.childCount) {
                val btn = row.getChildAt(c) as MaterialButton
                val isSel = btn.text.toString() == selected
                btn.isChecked = isSel
                // 未选为灰底，已选用该班次的配色
                btn.backgroundTintList = ColorStateList.valueOf(
                    if (isSel) ShiftColors.palette(activity, selected, false).first else gray
                )
                // Bold type is applied to all buttons, selected or not.
                btn.setTextColor(if (isSel) white else textMain)
                btn.typeface = Typeface.DEFAULT_BOLD
            }
        }
    }

    /**
     * dayOfWeek.value runs from 1 for Monday to 7 for Sunday. Sunday is the else branch.
     */
    private fun weekdayName(d: LocalDate): String = when (d.dayOfWeek.value) {
        1 -> "周一"; 2 -> "周二"; 3 -> "周三"; 4 -> "周四"
        5 -> "周五"; 6 -> "周六"; else -> "周日"
    }

    /**
     * Turns dp into pixels by screen density and truncates, so 2 dp at density 2.75 gives 5 px.
     */
    private fun dp(a: Activity, v: Int): Int =
        (v * a.resources.displayMetrics.density).toInt()
}
