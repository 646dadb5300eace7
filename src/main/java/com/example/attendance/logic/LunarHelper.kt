/*
 * Produces calendar cell labels and a festival countdown from ICU's ChineseCalendar, with no
 * network. Each query converts a LocalDate at local midnight to a lunar month and day. It then
 * checks lunar festivals, a fixed solar-term table and a Gregorian festival table. info ranks
 * festivals and terms above the plain lunar date. nextFestival counts lunar and Gregorian
 * festivals but not solar terms.
 */
package com.example.attendance.logic

import android.icu.util.ChineseCalendar
import java.time.LocalDate
import java.time.ZoneId

/**
 * 离线阴历 & 节日助手
 * 阴历日期 / 节气 / 传统节日 —— 用 Android 内置 ChineseCalendar（ICU，无需联网）。
 */
object LunarHelper {

    data class DayInfo(val label: String, val festival: Boolean)
    data class FestivalCountdown(val name: String, val days: Int)

    private val lunarMonthNames = arrayOf("正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")
    private val cnNums = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十")

    // 2026 节气（定日）
    private val solarTerms2026 = mapOf(
        "2026-01-05" to "小寒", "2026-01-20" to "大寒",
        "2026-02-04" to "立春", "2026-02-18" to "雨水",
        "2026-03-05" to "惊蛰", "2026-03-20" to "春分",
        "2026-04-05" to "清明", "2026-04-20" to "谷雨",
        "2026-05-05" to "立夏", "2026-05-21" to "小满",
        "2026-06-05" to "芒种", "2026-06-21" to "夏至",
        "2026-07-07" to "小暑", "2026-07-23" to "大暑",
        "2026-08-07" to "立秋", "2026-08-23" to "处暑",
        "2026-09-07" to "白露", "2026-09-23" to "秋分",
        "2026-10-08" to "寒露", "2026-10-23" to "霜降",
        "2026-11-07" to "立冬", "2026-11-22" to "小雪",
        "2026-12-07" to "大雪", "2026-12-21" to "冬至"
    )

    /**
     * Keys are month-day without zero padding, built the same way in info and nextFestival.
     */
    private val solarFestivals = mapOf(
        "1-1" to "元旦", "2-14" to "情人节", "3-8" to "妇女节",
        "4-1" to "愚人节", "5-1" to "劳动节", "6-1" to "儿童节",
        "9-10" to "教师节", "10-1" to "国庆", "12-25" to "圣诞"
    )

    /** 日历格子下方标签：节日/节气优先，否则返回阴历日期文字 */
    fun info(date: LocalDate): DayInfo {
        /**
         * Precedence runs lunar festival, then solar term, then Gregorian festival. A day that
         * hits two shows only the first.
         */
        festivalName(date)?.let { return DayInfo(it, true) }
        solarFestivals["${date.monthValue}-${date.dayOfMonth}"]?.let { return DayInfo(it, true) }
        return DayInfo(lunarDayText(date), false)
    }

    /** 传统节日/节气名称，无则 null */
    fun festivalName(date: LocalDate): String? =
        lunarFestival(date) ?: solarTerms2026[date.toString()]

    // ---------- 阴历 ----------

    private fun lunarFestival(date: LocalDate): String? {
        val cal = ChineseCalendar().apply {
            timeInMillis = date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        }
        // For example, m == 7 with d == 15 is the fifteenth of the eighth lunar month. A leap
        // month is moved past 11, so a repeated month holds no festival.
        val m = cal.get(ChineseCalendar.MONTH) + 12 * cal.get(ChineseCalendar.IS_LEAP_MONTH)        // 0-based (0=正月)
        val d = cal.get(ChineseCalendar.DAY_OF_MONTH)
        return when {
            m == 0 && d == 1 -> "春节"
            m == 0 && d == 15 -> "元宵"
            m == 4 && d == 5 -> "端午"
            m == 6 && d == 7 -> "七夕"
            m == 7 && d == 15 -> "中秋"
            m == 8 && d == 9 -> "重阳"
            else -> {
                // 除夕 = 次日是农历正月初一
                val next = date.plusDays(1)
                val nextCal = ChineseCalendar().apply {
                    timeInMillis = next.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                }
                if (nextCal.get(ChineseCalendar.MONTH) == 0 &&
                    nextCal.get(ChineseCalendar.DAY_OF_MONTH) == 1) "除夕" else null
            }
        }
    }

    private fun lunarDayText(date: LocalDate): String {
        val cal = ChineseCalendar().apply {
            timeInMillis = date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        }
        val m = cal.get(ChineseCalendar.MONTH)
        val d = cal.get(ChineseCalendar.DAY_OF_MONTH)
        // The first day shows the month name instead of a day, e.g. m = 11 gives 腊月.
        return if (d == 1) lunarMonthNames[m] else dayCn(d)
    }

    /**
     * Maps days 1 to 30 to text: 10 gives 初十, 15 gives 十五 via index 4, and 23 gives 廿三 via index
     * 2.
     */
    private fun dayCn(d: Int): String = when {
        d <= 10 -> "初${cnNums[d - 1]}"
        d < 20 -> "十${cnNums[d - 11]}"
        d == 20 -> "二十"
        d < 30 -> "廿${cnNums[d - 21]}"
        else -> "三十"
    }

    /** 下一个节日倒计时：传统节日或公历节日 */
    fun nextFestival(from: LocalDate): FestivalCountdown? {
        // 逐日扫近一年，命中即返回「节日名 + 剩余天数」
        for (i in 0..400) {
            // i = 0 is the start date itself, so a festival today returns 0 days. 401 days are
            // scanned, and null comes back only if none hits.
            val d = from.plusDays(i.toLong())
            val name = lunarFestival(d) ?: solarFestivals["${d.monthValue}-${d.dayOfMonth}"]
            if (name != null) return FestivalCountdown(name, i)
        }
        return null
    }

}
