/*
 * Tests ApiClient under Robolectric in three ways. One test makes a chain of calls that no screen
 * makes, using two registered accounts. Another reaches the private deliver method by reflection
 * to pin down which status codes and bodies count as success. A third gives the parse helpers
 * sparse JSON to show the defaults they fill in. Each request goes through TestKit.api, and obj
 * casts its result to JSONObject. AuthManager.saveLogin decides which account every later call
 * acts as, so the order of account and saveLogin calls within a test matters.
 */
package com.example.attendance

import android.content.Context
import com.example.attendance.TestKit.api
import com.example.attendance.TestKit.newPhone
import com.example.attendance.data.AttendanceRecord
import com.example.attendance.data.ExpenseRecord
import com.example.attendance.logic.ApiClient
import com.example.attendance.logic.AuthManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    private val app: Context = RuntimeEnvironment.getApplication()

    /**
     * Any reply that is not a JSONObject, such as an array, fails the test here with a
     * ClassCastException.
     */
    private fun obj(call: (ApiClient.ApiCallback) -> Unit) = api(call) as JSONObject

    /** Registers a fresh account and makes it the logged-in one. */
    private fun account(name: String): Long {
        val json = obj { ApiClient.register(newPhone(), "secret1", name, app, it) }
        val id = json.getJSONObject("user").getLong("id")
        // Storing the new token makes every later ApiClient call act as this account until the
        // next saveLogin, which is why account() is called for the first account last.
        AuthManager.saveLogin(app, json.getString("token"), id, "", name)
        return id
    }

    @Test
    fun callsNoScreenMakesWorkAgainstTheServer() {
        // The random suffix keeps the names apart across runs. The first account's token is saved
        // right away because registering the second account replaces the login.
        val bob = "乙" + Random.nextInt(1_000_000)
        account(bob)
        val bobToken = AuthManager.token(app)!!
        val alice = "甲" + Random.nextInt(1_000_000)
        val aliceId = account(alice)

        val user = obj { ApiClient.profile(app, it) }.getJSONObject("user")
        assertEquals(aliceId to alice, user.getLong("id") to user.getString("name"))

        // One record in May and one in June let the month filter be checked: the May list must
        // hold exactly the one with the shift passed here.
        obj { ApiClient.checkin(AttendanceRecord(date = "2025-05-06", shift = "晚二"), app, it) }
        obj { ApiClient.checkin(AttendanceRecord(date = "2025-06-01"), app, it) }
        val may = obj { ApiClient.attendanceList("2025-05", app, it) }.getJSONArray("records")
        assertEquals(1, may.length())
        assertEquals("晚二", ApiClient.parseAttendance(may)[0].shift)
        // Deleting by the id the list returned must empty May and leave June at one record.
        obj { ApiClient.deleteAttendance(may.getJSONObject(0).getLong("id"), app, it) }
        assertEquals(0, obj { ApiClient.attendanceList("2025-05", app, it) }.getJSONArray("records").length())
        assertEquals(1, obj { ApiClient.attendanceList("2025-06", app, it) }.getJSONArray("records").length())

        // Sent while logged in as the second account, naming the first account's name as the other
        // side of the swap.
        obj { ApiClient.swapRequest("2025-05-07", "early2", bob, app, it) }
        // Switches to the first account using only its saved token, with id 0. Its pending list
        // must then show the request, from the second account's name, for 2025-05-07.
        AuthManager.saveLogin(app, bobToken, 0, "", bob)
        val pending = ApiClient.parseSwaps(obj { ApiClient.swapPending(app, it) }.getJSONArray("records"))
        assertEquals(listOf(alice to "2025-05-07"), pending.map { it.fromName to it.date })
        // Accepting answers status "accepted", and the request leaves the pending list.
        val confirmed = obj { ApiClient.swapConfirm(pending[0].id, true, app, it) }
        assertEquals("accepted", confirmed.getString("status"))
        assertEquals(0, obj { ApiClient.swapPending(app, it) }.getJSONArray("records").length())

        // Two expenses, with n = 1 and 2, give amounts 10.0 and 20.0 dated 2025-05-01 and
        // 2025-05-02, sent with no image (null).
        val ids = (1..2).map { n ->
            obj { ApiClient.expenseCreate(ExpenseRecord(amount = 10.0 * n, date = "2025-05-0$n"), null, app, it) }.getLong("id")
        }
        // Only the second id is settled. So the settled list for May is ids[1] with settle date
        // 2025-05-31, and the pending list is ids[0] alone.
        obj { ApiClient.expenseSettle(listOf(ids[1]), "2025-05-31", app, it) }
        val settled = ApiClient.parseExpenses(obj { ApiClient.expenseList("2025-05", "settled", app, it) }.getJSONArray("items"))
        assertEquals(listOf(ids[1] to "2025-05-31"), settled.map { it.id to it.settleDate })
        assertEquals(listOf(ids[0]), ApiClient.parseExpenses(
            obj { ApiClient.expenseList("2025-05", "pending", app, it) }.getJSONArray("items")).map { it.id })

        // Int.MAX_VALUE as the current version is never behind anything, so has_update must be
        // false.
        assertFalse(obj { ApiClient.updateCheck(Int.MAX_VALUE, app, it) }.getBoolean("has_update"))
    }

    @Test
    fun deliverAcceptsOnly2xxJsonObjects() {
        // deliver(Int, String, ApiCallback) is private, so it is reached by reflection and made
        // accessible before it is invoked on the ApiClient object.
        val deliver = ApiClient::class.java.getDeclaredMethod(
            "deliver", Int::class.java, String::class.java, ApiClient.ApiCallback::class.java
        ).apply { isAccessible = true }
        // Returns "ok " plus the object on success, or the error message. The result r is read
        // right after invoke, so the callback must run synchronously. The onSuccess lambda lets a
        // case throw from inside the success path.
        fun outcome(code: Int, body: String, onSuccess: (JSONObject) -> Unit = {}): String {
            var r = ""
            deliver.invoke(ApiClient, code, body, object : ApiClient.ApiCallback {
                override fun onSuccess(json: JSONObject) { onSuccess(json); r = "ok " + json }
                override fun onError(message: String) { r = message }
            })
            return r
        }
        // Only a 2xx code with a JSON object body succeeds: 201 with an object passes.
        assertEquals("ok {\"a\":1}", outcome(201, "{\"a\":1}"))
        // Every other case gives "HTTP <code>": an error body on 404, plain text on 500, an array,
        // empty or plain text on 200, and even an object on 302.
        assertEquals("HTTP 404", outcome(404, "{\"error\":\"not found\"}"))
        assertEquals("HTTP 500", outcome(500, "oops"))
        assertEquals("HTTP 200", outcome(200, "[]"))
        assertEquals("HTTP 200", outcome(200, ""))
        assertEquals("HTTP 200", outcome(200, "plain text"))
        assertEquals("HTTP 302", outcome(302, "{}"))
        // a JSONException in the caller's own parsing becomes onError
        assertEquals("No value for token", outcome(200, "{}") { it.getString("token") })
    }

    @Test
    fun parseHelpersFillDefaults() {
        // The empty object gets every default. The second element is a leave as the server sends
        // it: codes for shift and leave_shift, plus an overtime flag.
        val att = ApiClient.parseAttendance(JSONArray("[{}, {\"shift\":\"leave\",\"leave_shift\":\"early\",\"is_overtime\":true}]"))
        assertEquals(AttendanceRecord("", "通班", false, "", 0.0, "", 0.0, "pending", "", ""), att[0])
        // The API codes come back as the app's labels, "leave" as 请假 and "early" as 早班, and true
        // stays true.
        assertEquals(Triple("请假", "早班", true), Triple(att[1].shift, att[1].leaveType, att[1].isOvertime))

        // An empty swap object has id 0, shift early1 and status pending, with empty strings
        // elsewhere.
        val swap = ApiClient.parseSwaps(JSONArray("[{}]"))[0]
        assertEquals(listOf<Any>(0L, "", "early1", "", "", "pending", ""),
            listOf(swap.id, swap.date, swap.shift, swap.fromName, swap.toName, swap.status, swap.createdAt))

        // An empty debt object has id 0, amount 0.0 and status pending.
        val debt = ApiClient.parseDebts(JSONArray("[{}]"))[0]
        assertEquals(listOf<Any>(0L, "", 0.0, "pending", ""), listOf(debt.id, debt.debtorName, debt.amount, debt.status, debt.note))

        // A missing price and a JSON null price both become null, 0 stays 0.0, and the string
        // "12.5" is parsed to 12.5.
        val exp = ApiClient.parseExpenses(JSONArray("[{}, {\"price\":null}, {\"price\":0}, {\"price\":\"12.5\"}]"))
        assertEquals(listOf(null, null, 0.0, 12.5), exp.map { it.price })
        assertEquals(listOf<Any>(0L, "pending", "", ""), listOf(exp[0].id, exp[0].status, exp[0].imagePath, exp[0].settleDate))

        // A non-object element makes parseDebts throw JSONException instead of skipping it.
        assertEquals("JSONException", runCatching { ApiClient.parseDebts(JSONArray("[1]")) }.exceptionOrNull()?.javaClass?.simpleName)
    }
}
