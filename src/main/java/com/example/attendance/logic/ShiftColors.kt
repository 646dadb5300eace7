/*
 * Maps a shift name to a pair of resolved color ints, with the background first and the foreground
 * second.
 */
package com.example.attendance.logic

import android.content.Context

import androidx.core.content.ContextCompat

import com.example.attendance.R

/**
 * 统一管理班次 → (背景色, 文字色) 映射
 */
object ShiftColors {
    /**
     * isOvertime changes the result only for 通班; every other shift ignores it. The three leave
     * variants reuse 请假's colors. Any name not listed falls back to the plain 通班 colors, so an
     * unknown shift still gets a pair.
     */
    fun palette(context: Context, shift: String, isOvertime: Boolean): Pair<Int, Int> {
        // Local helper so every branch turns a color resource id into an int through the same
        // context.
        fun color(res: Int) = ContextCompat.getColor(context, res)
        return when (shift) {
            "早班"   -> color(R.color.shift_morning_bg)   to color(R.color.shift_morning_fg)
            "晚班"   -> color(R.color.shift_night_bg)     to color(R.color.shift_night_fg)
            "早一"   -> color(R.color.shift_morning1_bg)  to color(R.color.shift_morning1_fg)
            "早二"   -> color(R.color.shift_morning2_bg)  to color(R.color.shift_morning2_fg)
            "晚一"   -> color(R.color.shift_night1_bg)    to color(R.color.shift_night1_fg)
            "晚二"   -> color(R.color.shift_night2_bg)    to color(R.color.shift_night2_fg)
            "替班"   -> color(R.color.shift_replace_bg)   to color(R.color.shift_replace_fg)
            "请假"   -> color(R.color.shift_leave_bg)     to color(R.color.shift_leave_fg)
            "早班请假", "晚班请假", "通班请假" ->
                color(R.color.shift_leave_bg) to color(R.color.shift_leave_fg)
            "通班"   -> if (isOvertime)
                color(R.color.shift_overtime_full_bg) to color(R.color.shift_overtime_full_fg)
            else
                color(R.color.shift_full_bg) to color(R.color.shift_full_fg)
            else     -> color(R.color.shift_full_bg) to color(R.color.shift_full_fg)
        }
    }
}
