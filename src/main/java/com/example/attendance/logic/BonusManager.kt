/*
 * Computes a holiday bonus from attendance records. Rules come from a stored JSON array or the
 * built-in defaults. dutyDays counts distinct dates, and calcBonus adds the reward of every tier
 * reached.
 */
package com.example.attendance.logic

import android.content.Context
import com.example.attendance.data.AttendanceRecord
import org.json.JSONArray
import org.json.JSONObject

/** 节假日奖金：出勤天数达到阈值 → 发放对应奖励 */
object BonusManager {
    private const val PREFS = "holiday_bonus_prefs"
    private const val KEY_RULES = "rules"   // JSON 数组: [{"t":8,"r":200},...]

    data class Rule(val threshold: Int, val reward: Int)

    // 默认：8天→200, 10天→300, 15天→500
    val DEFAULT_RULES = listOf(Rule(8, 200), Rule(10, 300), Rule(15, 500))

    fun rules(context: Context): List<Rule> {
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_RULES, null) ?: return DEFAULT_RULES
        /**
         * Any parse error falls back to the defaults. A missing "t" reads as 8 and a missing "r"
         * as 0. Entries with a threshold of 0 or less, or a negative reward, are dropped, so a
         * stored empty array means no bonus.
         */
        return runCatching {
            val arr = JSONArray(json)
            (0 until arr.length()).map {
                val o = arr.getJSONObject(it)
                Rule(o.optInt("t", 8), o.optInt("r", 0))
            }.filter { it.threshold > 0 && it.reward >= 0 }
        }.getOrDefault(DEFAULT_RULES)
    }

    fun saveRules(context: Context, rules: List<Rule>) {
        val arr = JSONArray()
        // Sorting only orders the stored JSON. The bonus sum does not depend on rule order.
        rules.sortedBy { it.threshold }.forEach {
            arr.put(JSONObject().put("t", it.threshold).put("r", it.reward))
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_RULES, arr.toString()).apply()
    }

    /** 出勤天数：记录中不同日期的个数 */
    fun dutyDays(records: List<AttendanceRecord>): Int = records.map { it.date }.distinct().size

    fun calcBonus(context: Context, records: List<AttendanceRecord>): Int {
        val days = dutyDays(records)
        // Tiers stack. With the defaults, 10 days meets 8 and 10, giving 200+300=500. 15 days
        // gives 1000, and 7 days gives 0.
        return rules(context).filter { days >= it.threshold }.sumOf { it.reward }
    }
}
