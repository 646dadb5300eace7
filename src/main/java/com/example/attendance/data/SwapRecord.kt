/*
 * Describes one shift swap on a given date from one named worker to another, with a status that
 * starts as pending.
 */
package com.example.attendance.data

data class SwapRecord(
    var id: Long = 0,
    var date: String = "",      // 置换日期
    var shift: String = "early1",
    var fromName: String = "",
    var toName: String = "",
    var status: String = "pending",
    var createdAt: String = ""
)
