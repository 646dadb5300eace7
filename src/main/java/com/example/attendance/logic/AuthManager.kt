/*
 * Keeps the signed-in session in one private SharedPreferences file. saveLogin writes all fields
 * together, the getters read them back with fallbacks, and clear wipes them on logout.
 */
package com.example.attendance.logic

import android.content.Context
import android.content.SharedPreferences

object AuthManager {
    private const val PREF_NAME = "auth_prefs"
    private const val KEY_TOKEN = "token"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_PHONE = "phone"
    private const val KEY_NAME = "name"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun token(context: Context): String? = prefs(context).getString(KEY_TOKEN, null)
    /**
     * Absent values come back as 0 or an empty string, never null. Only token can be null.
     */
    fun userId(context: Context): Long = prefs(context).getLong(KEY_USER_ID, 0)
    fun phone(context: Context): String = prefs(context).getString(KEY_PHONE, "") ?: ""
    fun name(context: Context): String = prefs(context).getString(KEY_NAME, "") ?: ""
    /**
     * Only the token decides this. A stored user id or name without a token still counts as logged
     * out, and an empty token counts as missing.
     */
    fun isLoggedIn(context: Context): Boolean = !token(context).isNullOrEmpty()

    /** 持久化登录信息：token / user_id / phone / name */
    fun saveLogin(context: Context, token: String, userId: Long, phone: String, name: String) {
        prefs(context).edit()
            .putString(KEY_TOKEN, token)
            .putLong(KEY_USER_ID, userId)
            .putString(KEY_PHONE, phone)
            .putString(KEY_NAME, name)
            .apply()
    }

    /** 清除全部登录信息 */
    fun clear(context: Context) {
        prefs(context).edit().clear().apply()
    }
}
