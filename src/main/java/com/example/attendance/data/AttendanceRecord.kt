/*
 * Holds one mutable attendance entry and converts its shift label to and from an API code.
 */
package com.example.attendance.data

data class AttendanceRecord(
    var date: String = "",
    var shift: String = "通班",
    var isOvertime: Boolean = false,
    var station: String = "",
    var hours: Double = 0.0,
    var note: String = "",
    var amount: Double = 0.0,
    var status: String = "pending",
    var settleDate: String = "",
    var leaveType: String = ""
) {
    /**
     * Built by `when` over nine label pairs; any other label is returned unchanged, so an input
     * already in code form, such as "late2", stays "late2".
     */
    val apiShift: String
        get() = when (shift) {
            "通班" -> "full"
            "早班" -> "early"
            "晚班" -> "late"
            "早一" -> "early1"
            "早二" -> "early2"
            "晚一" -> "late1"
            "晚二" -> "late2"
            "请假" -> "leave"
            "替班" -> "replacement"
            else -> shift
        }

    companion object {
        /**
         * Reverses apiShift for the same nine pairs; any other string comes back unchanged.
         */
        fun fromApiShift(api: String): String = when (api) {
            "full" -> "通班"
            "early" -> "早班"
            "late" -> "晚班"
            "early1" -> "早一"
            "early2" -> "早二"
            "late1" -> "晚一"
            "late2" -> "晚二"
            "leave" -> "请假"
            "replacement" -> "替班"
            else -> api
        }
    }
}
