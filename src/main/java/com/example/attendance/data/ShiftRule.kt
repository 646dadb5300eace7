/*
 * Lists the shift names and the pay for each shift, and decides whether a date is a duty day by
 * counting days from a start date.
 */
package com.example.attendance.data

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * 班次规则：班次列表、班次单价与上班日判断
 */
object ShiftRule {
    val SHIFTS = listOf("通班", "早班", "晚班", "早一", "早二", "晚一", "晚二", "请假")

    private val REGULAR_PRICE = mapOf( // 转正后
        "通班" to 240, "早班" to 120, "晚班" to 120,
        "早一" to 60, "早二" to 60, "晚一" to 60, "晚二" to 60
    )
    private val PROBATION_PRICE = mapOf( // 转正前
        "通班" to 200, "早班" to 100, "晚班" to 100,
        "早一" to 50, "早二" to 50, "晚一" to 50, "晚二" to 50
    )

    fun price(shift: String, isRegular: Boolean): Int {
        // Shifts missing from both tables, such as 请假, pay 0.
        return if (isRegular) REGULAR_PRICE[shift] ?: 0
        else PROBATION_PRICE[shift] ?: 0
    }

    /**
     * 判断某日是否为上班日（非轮休日）
     * @param date 目标日期
     * @param startDateStr 个人开始日期 yyyy-MM-dd
     * 规则：与开始日期相差偶数天为上班日；开始日期无法解析时视为上班日
     */
    fun isDutyDay(date: LocalDate, startDateStr: String): Boolean {
        return try {
            val start = LocalDate.parse(startDateStr)
            val diff = ChronoUnit.DAYS.between(start, date)
            // A date before the start also works: three days earlier gives -3, whose remainder -1
            // is not 0, so that day is a rest day.
            diff % 2 == 0L
        } catch (e: Exception) { true }
    }
}
