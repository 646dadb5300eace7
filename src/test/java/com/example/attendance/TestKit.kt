package com.example.attendance

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.example.attendance.logic.ApiClient
import com.example.attendance.logic.AuthManager
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate
import kotlin.random.Random

/** Shared by the tests: waiting for replies on the main looper, one ApiClient call, a fresh account on the stand-in. */
internal object TestKit {
    /** Network replies come on OkHttp threads and are posted to the main looper: idle it until [done]. */
    fun waitFor(what: String = "", done: () -> Boolean) {
        repeat(600) { if (done()) return; Thread.sleep(50); ShadowLooper.idleMainLooper() }
        assertTrue("timed out $what", done())
    }

    /** Runs one ApiClient call and returns its JSONObject, or the error message. */
    fun api(call: (ApiClient.ApiCallback) -> Unit): Any {
        var result: Any? = null
        call(object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) { result = json }
            override fun onError(message: String) { result = message }
        })
        waitFor { result != null }
        return result!!
    }

    /** Taps a date button and answers its DatePickerDialog with [date]. */
    fun pickDate(button: View, date: LocalDate) {
        button.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The stand-in's state outlives a test run: every test registers its own phone. */
    fun newPhone() = "13" + (1..9).joinToString("") { Random.nextInt(10).toString() }

    /** Registers a new account on the stand-in and stores the session as LoginActivity does; returns phone and name. */
    fun signUp(ctx: Context, password: String = "secret1", name: String = "用户" + Random.nextInt(1_000_000)): Pair<String, String> {
        val phone = newPhone()
        val json = api { ApiClient.register(phone, password, name, ctx, it) } as? JSONObject ?: throw AssertionError("register refused")
        AuthManager.saveLogin(ctx, json.getString("token"), json.getJSONObject("user").getLong("id"), phone, name)
        return phone to name
    }
}
