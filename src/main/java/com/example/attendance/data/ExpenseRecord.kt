/*
 * Holds one mutable expense entry; only price is nullable, so a missing price stays distinct from
 * 0.0.
 */
package com.example.attendance.data

data class ExpenseRecord(
    var id: Long = 0,
    var amount: Double = 0.0,
    var note: String = "",
    var date: String = "",
    var imagePath: String = "",
    var ocrText: String = "",
    var startPoint: String = "",
    var endPoint: String = "",
    var price: Double? = null,
    var status: String = "pending",
    var settleDate: String = ""
)
