/*
 * Wraps every backend endpoint the app uses in a singleton that builds JSON requests, sends them
 * asynchronously through one shared OkHttp client and reports results back on the main thread.
 * Each public call follows one path: it serialises its arguments with JSONObject, passes them to
 * request() to get the bearer token attached, and enqueues the call with a Callback from
 * callback(). That callback reads the body on OkHttp's worker thread and posts to deliver(), which
 * decides between onSuccess and onError. The parse helpers run in the other direction, turning the
 * JSONArrays found in successful responses into data records with fixed defaults for missing keys.
 * Callers need no setup beyond having AuthManager hold a token for the endpoints that need one.
 */
package com.example.attendance.logic

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.example.attendance.data.AttendanceRecord
import com.example.attendance.data.DebtRecord
import com.example.attendance.data.ExpenseRecord
import com.example.attendance.data.SwapRecord
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * 后端 API 客户端
 */
object ApiClient {

    /**
     * Every request path is appended directly to this base with no separator, so each path passed
     * to request() must begin with a slash.
     */
    const val BASE_URL = "https://daka.example/daka/api"

    /**
     * Media type used for every request body; all bodies sent by this object are JSON text.
     */
    private val JSON = "application/json; charset=utf-8".toMediaType()
    /**
     * One client is created on first use and shared by all calls, so connections and threads are
     * pooled rather than rebuilt per request.
     */
    private val client by lazy { OkHttpClient() }

    // 班次类型映射：客户端中文值 ↔ API英文值
    private fun leaveTypeToApi(leaveType: String): String = when (leaveType) {
        "通班" -> "full"
        "早班" -> "early"
        "晚班" -> "late"
        else -> leaveType  // 其他值原样返回
    }

    /**
     * Inverse of leaveTypeToApi for the three known values, so those values round-trip unchanged;
     * any other string, including an empty one, comes back as given.
     */
    private fun leaveTypeFromApi(v: String): String = when (v) {
        "full" -> "通班"
        "early" -> "早班"
        "late" -> "晚班"
        else -> v
    }

    // ========== 请求构造工具 ==========

    private fun request(path: String, method: String, bodyJson: String? = null, context: Context): Request {
        // A null body is passed for GET and DELETE calls, which OkHttp requires for GET; POST
        // calls always supply a JSON string here.
        val b = Request.Builder()
            .url("$BASE_URL$path")
            .method(method, bodyJson?.toRequestBody(JSON))
        // The token is read when each request is built, so a login or logout takes effect on the
        // next call; with no token the request is sent without an Authorization header, which also
        // happens for register and login if one is already stored.
        AuthManager.token(context)?.let { b.header("Authorization", "Bearer $it") }
        return b.build()
    }

    private fun callback(context: Context, cb: ApiCallback): Callback = object : Callback {
        // Posting through a Handler on the context's main looper means cb is only ever invoked on
        // the main thread, even though OkHttp runs these overrides on a worker thread.
        private val main = Handler(context.mainLooper)

        override fun onFailure(call: Call, e: IOException) {
            // Network failures, timeouts and cancellations arrive here; the message falls back to
            // toString() because IOException messages may be null.
            main.post { cb.onError(e.message ?: e.toString()) }
        }

        override fun onResponse(call: Call, response: Response) {
            val code = response.code
            // The body is read fully and the response closed on the worker thread before anything
            // is posted, since reading is blocking I/O and the body cannot be read after close; a
            // missing body becomes an empty string.
            val text = response.use { it.body?.string().orEmpty() }
            // Only the status code and text cross to the main thread, so deliver never touches the
            // closed Response.
            main.post { deliver(code, text, cb) }
        }
    }

    // 在主线程把响应交给回调：2xx 且为 JSON 时成功，否则报错
    private fun deliver(code: Int, text: String, cb: ApiCallback) {
        // The body must be a JSON object: an empty body, plain text or a top-level array such as
        // "[]" makes JSONObject throw, leaving json null.
        val json = try {
            JSONObject(text)
        } catch (e: JSONException) {
            null
        }
        // Both a non-object body and a non-2xx status end as "HTTP code": a 200 with body "[]"
        // reports "HTTP 200", and a 404 with a JSON error body reports "HTTP 404" with the
        // server's message discarded.
        if (json == null || code !in 200..299) {
            cb.onError("HTTP $code")
            return
        }
        try {
            // A JSONException thrown by the caller's own parsing inside onSuccess is turned into
            // onError, so a malformed but valid-object response still reaches the error path;
            // other exceptions are not caught here.
            cb.onSuccess(json)
        } catch (e: JSONException) {
            cb.onError(e.message ?: e.toString())
        }
    }

    // ========== 认证 API ==========

    fun register(phone: String, password: String, name: String, context: Context, cb: ApiCallback) {
        // Each call sends its fields as a flat JSON object whose keys are the snake_case names the
        // server expects.
        val json = JSONObject().put("phone", phone).put("password", password).put("name", name).toString()
        client.newCall(request("/auth/register", "POST", json, context)).enqueue(callback(context, cb))
    }

    fun login(phone: String, password: String, context: Context, cb: ApiCallback) {
        val json = JSONObject().put("phone", phone).put("password", password).toString()
        client.newCall(request("/auth/login", "POST", json, context)).enqueue(callback(context, cb))
    }

    fun profile(context: Context, cb: ApiCallback) {
        client.newCall(request("/auth/profile", "GET", context = context)).enqueue(callback(context, cb))
    }

    fun changePassword(oldPassword: String, newPassword: String, context: Context, cb: ApiCallback) {
        val json = JSONObject().put("old_password", oldPassword).put("new_password", newPassword).toString()
        client.newCall(request("/auth/change_password", "POST", json, context)).enqueue(callback(context, cb))
    }

    fun bindPhone(newPhone: String, context: Context, cb: ApiCallback) {
        val json = JSONObject().put("new_phone", newPhone).toString()
        client.newCall(request("/auth/bind_phone", "POST", json, context)).enqueue(callback(context, cb))
    }

    fun deleteAccount(context: Context, cb: ApiCallback) {
        // Sends an explicit confirm flag in the body rather than relying on the POST alone.
        val json = JSONObject().put("confirm", true).toString()
        client.newCall(request("/auth/delete_account", "POST", json, context)).enqueue(callback(context, cb))
    }

    // ========== 打卡 API ==========

    fun checkin(r: AttendanceRecord, context: Context, cb: ApiCallback) {
        // Sends the record's shift through apiShift and its leave type through leaveTypeToApi, so
        // the server receives API values rather than the client's display labels.
        val json = JSONObject()
            .put("date", r.date)
            .put("shift", r.apiShift)
            .put("is_overtime", r.isOvertime)
            .put("hours", r.hours)
            .put("note", r.note)
            .put("amount", r.amount)
            .put("status", r.status)
            .put("settle_date", r.settleDate)
            .put("leave_shift", leaveTypeToApi(r.leaveType))
            .toString()
        client.newCall(request("/attendance/checkin", "POST", json, context)).enqueue(callback(context, cb))
    }

    fun attendanceSettle(date: String, settleDate: String, context: Context, cb: ApiCallback) {
        val json = JSONObject().put("date", date).put("settle_date", settleDate).toString()
        client.newCall(request("/attendance/settle", "POST", json, context)).enqueue(callback(context, cb))
    }

    fun attendanceUnsettle(date: String, context: Context, cb: ApiCallback) {
        val json = JSONObject().put("date", date).toString()
        client.newCall(request("/attendance/unsettle", "POST", json, context)).enqueue(callback(context, cb))
    }

    fun attendanceList(month: String, context: Context, cb: ApiCallback) {
        // Month and status values are inserted into the query string exactly as given.
        client.newCall(request("/attendance/list?month=$month", "GET", context = context)).enqueue(callback(context, cb))
    }

    fun deleteAttendance(recordId: Long, context: Context, cb: ApiCallback) {
        // The record is addressed by id in the path, so no body is sent.
        client.newCall(request("/attendance/$recordId", "DELETE", context = context)).enqueue(callback(context, cb))
    }

    // ========== 换班 API ==========

    fun swapRequest(date: String, shift: String, partnerName: String, context: Context, cb: ApiCallback) {
        val json = JSONObject().put("date", date).put("shift", shift).put("partner_name", partnerName).toString()
        client.newCall(request("/swap/request", "POST", json, context)).enqueue(callback(context, cb))
    }

    fun swapPending(context: Context, cb: ApiCallback) {
        client.newCall(request("/swap/pending", "GET", context = context)).enqueue(callback(context, cb))
    }

    @Throws(JSONException::class)
    fun swapConfirm(swapId: Long, accept: Boolean, context: Context, cb: ApiCallback) {
        // Only the accept flag travels in the body; the swap being answered is identified by
        // swapId in the path.
        val json = JSONObject().put("accept", accept).toString()
        client.newCall(request("/swap/$swapId/confirm", "POST", json, context)).enqueue(callback(context, cb))
    }

    fun swapList(context: Context, cb: ApiCallback) {
        client.newCall(request("/swap/list", "GET", context = context)).enqueue(callback(context, cb))
    }

    // ========== 人情债 API ==========

    fun debtCreate(d: DebtRecord, context: Context, cb: ApiCallback) {
        val json = JSONObject()
            .put("debtor_name", d.debtorName)
            .put("amount", d.amount)
            .put("date", d.date)
            .put("expected_settle_date", d.expectedSettleDate)
            .put("note", d.note)
            .toString()
        client.newCall(request("/debt/create", "POST", json, context)).enqueue(callback(context, cb))
    }

    fun debtList(status: String, context: Context, cb: ApiCallback) {
        client.newCall(request("/debt/list?status=$status", "GET", context = context)).enqueue(callback(context, cb))
    }

    fun debtSettle(debtId: Long, settleDate: String, context: Context, cb: ApiCallback) {
        val json = JSONObject().put("settle_date", settleDate).toString()
        client.newCall(request("/debt/$debtId/settle", "POST", json, context)).enqueue(callback(context, cb))
    }

    fun debtDelete(debtId: Long, context: Context, cb: ApiCallback) {
        client.newCall(request("/debt/$debtId", "DELETE", context = context)).enqueue(callback(context, cb))
    }

    // ========== 车费 API ==========

    fun expenseCreate(e: ExpenseRecord, imageBase64: String?, context: Context, cb: ApiCallback) {
        val body = JSONObject()
            .put("amount", e.amount)
            .put("note", e.note)
            .put("date", e.date)
            .put("start_point", e.startPoint)
            .put("end_point", e.endPoint)
        // A missing price is written as JSONObject.NULL so the key is still sent with an explicit
        // null; putting a Kotlin null would remove the key instead.
        if (e.price != null) body.put("price", e.price!!) else body.put("price", JSONObject.NULL)
        // The image key is left out entirely when imageBase64 is null or empty, so text-only
        // expenses send no image field.
        if (!imageBase64.isNullOrEmpty()) body.put("image", imageBase64)
        val json = body.toString()
        client.newCall(request("/expense/create", "POST", json, context)).enqueue(callback(context, cb))
    }

    fun expenseList(month: String, status: String, context: Context, cb: ApiCallback) {
        client.newCall(request("/expense/list?month=$month&status=$status", "GET", context = context)).enqueue(callback(context, cb))
    }

    @Throws(JSONException::class)
    fun expenseSettle(expenseIds: List<Long>, settleDate: String, context: Context, cb: ApiCallback) {
        // Shares the endpoint with expenseSettleMonth; this variant is told apart by carrying an
        // expense_ids array instead of a month.
        val json = JSONObject().put("expense_ids", JSONArray(expenseIds)).put("settle_date", settleDate).toString()
        client.newCall(request("/expense/settle", "POST", json, context)).enqueue(callback(context, cb))
    }

    fun expenseSettleMonth(month: String, settleDate: String, context: Context, cb: ApiCallback) {
        val json = JSONObject().put("month", month).put("settle_date", settleDate).toString()
        // Settles by month rather than by listing ids, using the same endpoint as expenseSettle.
        client.newCall(request("/expense/settle", "POST", json, context)).enqueue(callback(context, cb))
    }

    fun expenseDelete(expId: Long, context: Context, cb: ApiCallback) {
        client.newCall(request("/expense/$expId", "DELETE", context = context)).enqueue(callback(context, cb))
    }

    // ========== 同步 API ==========

    fun syncPull(context: Context, cb: ApiCallback) {
        client.newCall(request("/sync/pull", "GET", context = context)).enqueue(callback(context, cb))
    }

    @Throws(JSONException::class)
    fun syncUpload(
        attendance: List<AttendanceRecord>,
        debts: List<DebtRecord>,
        expenses: List<ExpenseRecord>,
        context: Context,
        cb: ApiCallback
    ) {
        // Attendance entries use the same keys and conversions as checkin, so bulk-uploaded rows
        // match those sent one at a time.
        val attArray = JSONArray()
        attendance.forEach { r ->
            attArray.put(JSONObject()
                .put("date", r.date)
                .put("shift", r.apiShift)
                .put("is_overtime", r.isOvertime)
                .put("hours", r.hours)
                .put("note", r.note)
                .put("amount", r.amount)
                .put("status", r.status)
                .put("settle_date", r.settleDate)
                .put("leave_shift", leaveTypeToApi(r.leaveType))
            )
        }
        val debtArray = JSONArray()
        debts.forEach { d ->
            debtArray.put(JSONObject()
                .put("debtor_name", d.debtorName)
                .put("amount", d.amount)
                .put("date", d.date)
                .put("expected_settle_date", d.expectedSettleDate)
                .put("note", d.note)
            )
        }
        val expArray = JSONArray()
        // Each uploaded expense carries the fields expenseCreate sends, a missing price as an
        // explicit null, and its status and settle date, so the server copy is complete.
        expenses.forEach { e ->
            expArray.put(JSONObject()
                .put("amount", e.amount)
                .put("note", e.note)
                .put("date", e.date)
                .put("start_point", e.startPoint)
                .put("end_point", e.endPoint)
                .put("price", e.price ?: JSONObject.NULL)
                .put("status", e.status)
                .put("settle_date", e.settleDate)
            )
        }
        val json = JSONObject()
            .put("attendance", attArray)
            .put("debts", debtArray)
            .put("expenses", expArray)
            .toString()
        client.newCall(request("/sync/upload", "POST", json, context)).enqueue(callback(context, cb))
    }

    // ========== 版本更新 API ==========

    fun updateCheck(versionCode: Int, context: Context, cb: ApiCallback) {
        client.newCall(request("/update/check?version_code=$versionCode", "GET", context = context)).enqueue(callback(context, cb))
    }

    fun checkUpdate(versionCode: Int, context: Context, cb: ApiCallback) {
        // Unlike updateCheck, this request is built directly, so it never carries an Authorization
        // header and does not depend on a stored token.
        val req = Request.Builder()
            .url("$BASE_URL/update/check?version_code=$versionCode")
            .get()
            .build()
        client.newCall(req).enqueue(object : Callback {
            // Uses the process-wide main looper instead of a context's, yet results still go
            // through deliver with the same success and error rules as every other call.
            private val main = Handler(Looper.getMainLooper())

            override fun onFailure(call: Call, e: IOException) {
                main.post { cb.onError(e.message ?: e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                val code = response.code
                val text = response.use { it.body?.string().orEmpty() }
                main.post { deliver(code, text, cb) }
            }
        })
    }

    // ========== JSON 解析工具 ==========

    @Throws(JSONException::class)
    fun parseAttendance(arr: JSONArray): List<AttendanceRecord> =
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // Missing keys fall back to fixed defaults rather than failing, so a sparse object
            // still yields a record; getJSONObject still throws if an element is not an object,
            // and an empty array gives an empty list.
            val date = o.optString("date", "")
            // A missing shift key is treated as "full" before conversion by
            // AttendanceRecord.fromApiShift.
            val shift = AttendanceRecord.fromApiShift(o.optString("shift", "full"))
            val isOvertime = o.optBoolean("is_overtime", false)
            val hours = o.optDouble("hours", 0.0)
            val note = o.optString("note", "")
            val amount = o.optDouble("amount", 0.0)
            val status = o.optString("status", "pending")
            val settleDate = o.optString("settle_date", "")
            // An absent leave_shift becomes an empty string and passes through leaveTypeFromApi
            // unchanged.
            val leaveType = leaveTypeFromApi(o.optString("leave_shift", ""))
            // The fourth constructor argument is always an empty string here, since the response
            // carries no value for it.
            AttendanceRecord(date, shift, isOvertime, "", hours, note, amount, status, settleDate, leaveType)
        }

    @Throws(JSONException::class)
    fun parseDebts(arr: JSONArray): List<DebtRecord> =
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            DebtRecord(
                id = o.optLong("id", 0),
                debtorName = o.optString("debtor_name", ""),
                amount = o.optDouble("amount", 0.0),
                date = o.optString("date", ""),
                expectedSettleDate = o.optString("expected_settle_date", ""),
                status = o.optString("status", "pending"),
                settleDate = o.optString("settle_date", ""),
                note = o.optString("note", "")
            )
        }

    @Throws(JSONException::class)
    fun parseExpenses(arr: JSONArray): List<ExpenseRecord> =
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // An id missing from the response becomes 0 and a missing status becomes "pending";
            // price stays null unless the key is present and not JSON null, so a stored null is
            // kept distinct from zero.
            ExpenseRecord(
                id = o.optLong("id", 0),
                amount = o.optDouble("amount", 0.0),
                note = o.optString("note", ""),
                date = o.optString("date", ""),
                imagePath = o.optString("image_path", ""),
                ocrText = o.optString("ocr_text", ""),
                startPoint = o.optString("start_point", ""),
                endPoint = o.optString("end_point", ""),
                price = if (o.has("price") && !o.isNull("price")) o.optDouble("price") else null,
                status = o.optString("status", "pending"),
                settleDate = o.optString("settle_date", "")
            )
        }

    @Throws(JSONException::class)
    fun parseSwaps(arr: JSONArray): List<SwapRecord> =
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // A missing shift defaults to "early1", unlike attendance records, which default to
            // "full".
            SwapRecord(
                id = o.optLong("id", 0),
                date = o.optString("date", ""),
                shift = o.optString("shift", "early1"),
                fromName = o.optString("from_name", ""),
                toName = o.optString("to_name", ""),
                status = o.optString("status", "pending"),
                createdAt = o.optString("created_at", "")
            )
        }

    // ========== 回调接口 ==========

    interface ApiCallback {
        /**
         * Implementations may throw JSONException while reading the response; deliver catches it
         * and reports it through onError, and both methods always run on the main thread.
         */
        @Throws(JSONException::class)
        fun onSuccess(json: JSONObject)
        fun onError(message: String)
    }

    const val STATIC_URL = "https://daka.example"
}
