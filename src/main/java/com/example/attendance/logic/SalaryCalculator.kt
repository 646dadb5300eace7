/*
 * Computes a month's pay from attendance records and keeps two user-set amounts in one private
 * SharedPreferences file. calcMonth counts records per shift, prices ordinary shifts through
 * ShiftRule.price, pairs half shifts within each shift name, adds an overtime bonus by tier, and
 * subtracts social security only when the caller says it applies. calcMonth never reads the stored
 * amounts itself; callers load them with socialDeduction and customReward and pass them in.
 */
package com.example.attendance.logic

import android.content.Context

import com.example.attendance.data.AttendanceRecord
import com.example.attendance.data.ShiftRule

object SalaryCalculator {

    // 半天班次：按两两折合一天计入工资
    val HALF_SHIFTS = listOf("早一", "早二", "晚一", "晚二")

    // 半天两班折合一天的价格（按早班价）与单个半天的价格
    fun fullPriceForHalf(isRegular: Boolean) = ShiftRule.price("早班", isRegular)
    /**
     * A pair of half shifts is paid at the 早班 price and a lone leftover at the 早一 price, each at
     * the regular or non-regular rate.
     */
    fun halfPrice(isRegular: Boolean) = ShiftRule.price("早一", isRegular)

    // 社保：允许外部设置，默认478
    const val SOCIAL_SECURITY_DEDUCTION = 478

    /**
     * Both stored amounts share this one preferences file, told apart by the keys below.
     */
    private const val PREFS_NAME = "salary_prefs"
    private const val KEY_SOCIAL = "social_security_amount"
    private const val KEY_CUSTOM_REWARD = "custom_reward_amount"

    /**
     * Returns the saved deduction, or SOCIAL_SECURITY_DEDUCTION until saveSocialDeduction has run
     * once.
     */
    fun socialDeduction(context: Context): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getInt(KEY_SOCIAL, SOCIAL_SECURITY_DEDUCTION)
    }

    /**
     * apply() writes to disk in the background, but a later socialDeduction call in the same
     * process already sees the new value.
     */
    fun saveSocialDeduction(context: Context, amount: Int) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putInt(KEY_SOCIAL, amount).apply()
    }

    // 自定义奖励
    fun customReward(context: Context): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Defaults to 0, so with nothing saved the reward adds nothing to calcMonth's total.
        return prefs.getInt(KEY_CUSTOM_REWARD, 0)
    }

    fun saveCustomReward(context: Context, amount: Int) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putInt(KEY_CUSTOM_REWARD, amount).apply()
    }

    data class MonthResult(
        val countMap: Map<String, Int>,
        val overtimeCount: Int,      // isOvertime 为 true 的记录数
        val baseSalary: Int,
        val bonus: Int,
        val replaceAmount: Int,
        val socialDeduction: Int,
        val total: Int,
        val halfPairings: List<HalfPairing>
    )

    /**
     * For each entry, count equals fullCount * 2 + halfRemain, and halfRemain is only ever 0 or 1.
     */
    data class HalfPairing(
        val shift: String,
        val count: Int,
        val fullCount: Int,   // 可配对的完整天数
        val halfRemain: Int   // 剩余半天数（单数余1天）
    )

    /**
     * socialAmount and customReward default to 0, so they only count when the caller passes the
     * stored values.
     */
    fun calcMonth(
        records: List<AttendanceRecord>,
        isRegular: Boolean,
        hasSocialSecurity: Boolean,
        replaceAmount: Int = 0,
        socialAmount: Int = 0,
        customReward: Int = 0
    ): MonthResult {
        val countMap = mutableMapOf<String, Int>()
        var overtimeCount = 0
        /**
         * overtimeCount counts flagged records whatever their shift, so it does not depend on
         * countMap.
         */
        records.forEach { rec ->
            countMap[rec.shift] = (countMap[rec.shift] ?: 0) + 1
            // 加勤：isOvertime 为 true 的记录
            if (rec.isOvertime) overtimeCount++
        }

        // 计算工资：非半天班次按单价计算
        var baseSalary = 0
        /**
         * Half shifts are skipped here and priced in the loop below, so no record is paid twice.
         */
        countMap.forEach { (shift, count) ->
            if (shift !in HALF_SHIFTS) {
                baseSalary += ShiftRule.price(shift, isRegular) * count
            }
        }
        // 半天班次两两折合计算（早班价格，剩余1天用半天价）
        val fullHalf = fullPriceForHalf(isRegular)
        val halfP = halfPrice(isRegular)
        val halfPairings = mutableListOf<HalfPairing>()
        /**
         * Pairing is done per shift name, never across names: one 早一 and one 早二 give two lone
         * halves at halfP, not one pair. For example, five 早一 records give full 2 and remain 1,
         * which adds 2 * fullHalf + halfP.
         */
        HALF_SHIFTS.forEach { shift ->
            val count = countMap[shift] ?: 0
            if (count > 0) {
                val full = count / 2
                val remain = count % 2
                baseSalary += full * fullHalf + remain * halfP
                // Only half shifts actually worked get an entry, and entries follow HALF_SHIFTS
                // order.
                halfPairings.add(HalfPairing(shift, count, full, remain))
            }
        }

        val bonus = bonusFor(overtimeCount)
        /**
         * When hasSocialSecurity is false the deduction is zero even if socialAmount is set, and
         * that zero is what MonthResult reports.
         */
        val social = if (hasSocialSecurity) socialAmount else 0
        val total = baseSalary + bonus + replaceAmount + customReward - social

        return MonthResult(countMap, overtimeCount, baseSalary, bonus,
            replaceAmount, social, total, halfPairings)
    }

    /**
     * Tiers are checked from the highest down, so only one applies: 12 overtime records give 300,
     * 7 give 0, and 20 give 500.
     */
    fun bonusFor(overtime: Int): Int = when {
        overtime >= 15 -> 500
        overtime >= 10 -> 300
        overtime >= 8  -> 200
        else           -> 0
    }
}
