/*
 * Holds one mutable debt entry; every field has a default, and status starts as "pending".
 */
package com.example.attendance.data

data class DebtRecord(
    var id: Long = 0,
    var debtorName: String = "",
    var amount: Double = 0.0,
    var date: String = "",
    var expectedSettleDate: String = "",
    var status: String = "pending",
    var settleDate: String = "",
    var note: String = ""
)
