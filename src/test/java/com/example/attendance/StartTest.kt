package com.example.attendance

import android.view.View
import org.robolectric.RuntimeEnvironment
import com.example.attendance.logic.CrashCatcher
import com.example.attendance.ui.CalendarFragment
import com.example.attendance.ui.ExpenseFragment
import com.example.attendance.ui.ProfileFragment
import com.example.attendance.ui.RecordsFragment
import com.example.attendance.ui.StatsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstRunGoesThroughOnboardingThenShowsTheCalendar() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val toOnboarding = shadowOf(main).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, toOnboarding.component?.className)
        assertTrue(main.isFinishing)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, toOnboarding).setup().get()
        val next = onboarding.findViewById<View>(R.id.btnNext)
        val start = onboarding.findViewById<View>(R.id.btnStart)
        next.performClick(); next.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, next.visibility)
        start.performClick()
        val toMain = shadowOf(onboarding).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component?.className)
        assertTrue(OnboardingActivity.isDone(onboarding))

        val home = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        ShadowLooper.idleMainLooper()
        val nav = home.findViewById<BottomNavigationView>(R.id.bottomNav)
        assertEquals(5, nav.menu.size())
        assertEquals(R.id.nav_calendar, nav.selectedItemId)
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.container) is CalendarFragment)
        // every tab swaps its fragment into the container
        val tabs = mapOf(R.id.nav_records to RecordsFragment::class.java, R.id.nav_stats to StatsFragment::class.java,
            R.id.nav_expense to ExpenseFragment::class.java, R.id.nav_profile to ProfileFragment::class.java,
            R.id.nav_calendar to CalendarFragment::class.java)
        tabs.forEach { (item, cls) ->
            nav.selectedItemId = item
            ShadowLooper.idleMainLooper()
            assertEquals(cls, home.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass)
        }
    }

    @Test
    fun crashCatcherWritesEachCrashOnceToCrashLog() {
        val app = RuntimeEnvironment.getApplication()
        CrashCatcher.init(app)
        CrashCatcher.init(app) // MainActivity calls it on every onCreate
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        val log = CrashCatcher.readLog(app)
        assertTrue(log.contains("IllegalStateException: boom"))
        assertEquals(1, Regex("========== ").findAll(log).count())
    }
}
