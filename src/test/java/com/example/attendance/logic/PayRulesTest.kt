package com.example.attendance.logic

import android.content.Context
import com.example.attendance.data.AttendanceRecord
import com.example.attendance.logic.BonusManager.Rule
import com.example.attendance.logic.SalaryCalculator.HalfPairing
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PayRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun r(shift: String, ot: Boolean = false, day: Int = 1) = AttendanceRecord("2024-05-%02d".format(day), shift, ot)

    @Test
    fun monthPayPricesRegularAndProbationPairsHalvesPerNameAndAppliesExtras() {
        val recs = listOf(r("通班", true), r("早班"), r("晚班"), r("早一"), r("早一"), r("早一"), r("早二"), r("晚二"), r("请假"), r("替班"))
        val reg = SalaryCalculator.calcMonth(recs, isRegular = true, hasSocialSecurity = true, replaceAmount = 150, socialAmount = 478, customReward = 20)
        // 240+120+120, 早一 pair 120 + half 60, lone 早二 and 晚二 60 each; 请假 and 替班 pay nothing themselves
        assertEquals(780, reg.baseSalary)
        assertEquals(listOf(HalfPairing("早一", 3, 1, 1), HalfPairing("早二", 1, 0, 1), HalfPairing("晚二", 1, 0, 1)), reg.halfPairings)
        assertEquals(1, reg.overtimeCount)
        assertEquals(478, reg.socialDeduction)
        assertEquals(780 + 150 + 20 - 478, reg.total)

        val probation = SalaryCalculator.calcMonth(recs, isRegular = false, hasSocialSecurity = false, replaceAmount = 150, socialAmount = 478)
        assertEquals(200 + 100 + 100 + 150 + 50 + 50, probation.baseSalary)
        assertEquals(0, probation.socialDeduction)
        assertEquals(650 + 150, probation.total)
    }

    @Test
    fun overtimeBonusTakesTheHighestTierReached() {
        val eight = SalaryCalculator.calcMonth(List(8) { r("通班", true, it + 1) }, isRegular = true, hasSocialSecurity = false)
        assertEquals(200, eight.bonus)
        assertEquals(8 * 240 + 200, eight.total)
        assertEquals(0, SalaryCalculator.bonusFor(7))
        assertEquals(300, SalaryCalculator.bonusFor(10))
        assertEquals(500, SalaryCalculator.bonusFor(15))
    }

    @Test
    fun holidayBonusStacksTiersOnDistinctDaysWithStoredOrDefaultRules() {
        val ten = (1..10).map { r("通班", day = it) } + r("替班", day = 1)
        assertEquals(10, BonusManager.dutyDays(ten))
        assertEquals(200 + 300, BonusManager.calcBonus(app, ten))
        assertEquals(0, BonusManager.calcBonus(app, ten.take(7)))

        BonusManager.saveRules(app, listOf(Rule(12, 100), Rule(5, 30)))
        assertEquals(listOf(Rule(5, 30), Rule(12, 100)), BonusManager.rules(app))
        assertEquals(30, BonusManager.calcBonus(app, ten))

        val prefs = app.getSharedPreferences("holiday_bonus_prefs", Context.MODE_PRIVATE)
        prefs.edit().putString("rules", """[{"t":0,"r":9},{"t":3,"r":-1},{"r":40}]""").commit()
        assertEquals(listOf(Rule(8, 40)), BonusManager.rules(app))
        prefs.edit().putString("rules", "not json").commit()
        assertEquals(BonusManager.DEFAULT_RULES, BonusManager.rules(app))
        prefs.edit().putString("rules", "[]").commit()
        assertEquals(0, BonusManager.calcBonus(app, ten))
    }
}
