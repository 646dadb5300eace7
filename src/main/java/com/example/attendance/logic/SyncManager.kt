/*
 * Brings local data in line with the server after login. Local attendance records, debts and
 * expenses are uploaded first, then the server's full data set is pulled and written over the
 * local tables. The pull runs only after a successful upload, so a failed upload leaves the local
 * rows in place for the next sync. onDone runs once either way. Outcomes are reported to the user
 * through toasts.
 */
package com.example.attendance.logic

import android.content.Context
import android.widget.Toast

import com.example.attendance.data.DbHelper

import org.json.JSONObject

object SyncManager {

    /** 登录成功后调用：把本地全部记录上传到云端，完成后拉取全量数据回写本地 */
    fun syncAfterLogin(context: Context, onDone: () -> Unit = {}) {
        // DbHelper is built on the application context, while the toasts below use the context
        // that was passed in.
        val appCtx = context.applicationContext
        val db = DbHelper(appCtx)
        val records  = db.getAllRecords()
        val debts    = db.getAllDebts()
        val expenses = db.getAllExpenses()

        // Swaps are not uploaded, yet doPull replaces the local swaps table as well.
        ApiClient.syncUpload(records, debts, expenses, context, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                // 上传成功后，拉取云端全量数据
                doPull(context, db, onDone)
            }
            override fun onError(message: String) {
                Toast.makeText(context, "离线记录上传失败：$message", Toast.LENGTH_LONG).show()
                // 上传失败不拉取，免得覆盖未上传的本地记录
                onDone()
            }
        })
    }

    fun doPull(context: Context, db: DbHelper, onDone: () -> Unit = {}) {
        ApiClient.syncPull(context, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                try {
                    // Each table is cleared and refilled only when its array is present in the
                    // response; a missing key leaves that table's local rows as they are.
                    json.optJSONArray("attendance")?.let {
                        db.clearAttendance(); db.saveRecords(ApiClient.parseAttendance(it))
                    }
                    json.optJSONArray("swaps")?.let {
                        db.clearSwaps(); db.saveSwaps(ApiClient.parseSwaps(it))
                    }
                    json.optJSONArray("debts")?.let {
                        db.clearDebts(); db.saveDebts(ApiClient.parseDebts(it))
                    }
                    json.optJSONArray("expenses")?.let {
                        db.clearExpenses(); db.saveExpenses(ApiClient.parseExpenses(it))
                    }
                    Toast.makeText(context, "云端同步完成", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Toast.makeText(context, "同步解析失败：${e.message}", Toast.LENGTH_LONG).show()
                }
                // onDone runs after a successful write and after a parse failure alike, so the
                // caller always gets its callback.
                onDone()
            }
            override fun onError(message: String) {
                Toast.makeText(context, "云端同步失败：$message", Toast.LENGTH_LONG).show()
                onDone()
            }
        })
    }
}
