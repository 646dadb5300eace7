/*
 * Holds one worker's profile and works out the start date from which that worker's alternating
 * duty-day rotation is counted.
 */
package com.example.attendance.data

import java.time.LocalDate

data class Profile(
    var name: String = "",
    var fixedStation: String = "",
    var isRegular: Boolean = false,
    var hasSocialSecurity: Boolean = false,
    var shiftType: String = "甲",  // 甲班从开始日班次算，乙班从开始日次日算（除非单独指定 startDateB）
    var startDate: String = "",    // yyyy-MM-dd
    var startDateB: String = "",   // 乙班单独开始日期（可选），格式 yyyy-MM-dd
    var birthday: String = ""
) {
    fun effectiveStartDate(): String {
        // Shift 乙 uses startDateB when it is set, and otherwise startDate plus one day. Any other
        // shiftType, including 甲, uses startDate unchanged.
        return if (shiftType == "乙" && startDateB.isNotEmpty()) startDateB
               else if (shiftType == "乙") plusOneDay(startDate)
               else startDate
    }
    private fun plusOneDay(dateStr: String): String {
        // If the date cannot be parsed, it is returned as it was instead of throwing.
        return try {
            LocalDate.parse(dateStr).plusDays(1).toString()
        } catch (e: Exception) { dateStr }
    }
}
