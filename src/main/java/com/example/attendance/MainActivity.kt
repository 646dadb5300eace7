/*
 * Hosts the app's single-container screen. Before any UI exists, it applies the saved font scale
 * and light/dark mode and sends users who have not finished onboarding away. It then themes the
 * window, inflates the layout and swaps tab fragments into R.id.container by tag as bottom-nav
 * items are picked. The selected tab id is saved in the instance state and restored on recreate,
 * so a theme change keeps the user's tab. A date from a reminder notification waits in
 * pendingOpenDate until a fragment takes it once through consumePendingOpenDate, while
 * goToSettings and goToProfile let fragments use the same switching.
 */
package com.example.attendance

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.example.attendance.data.DbHelper
import com.example.attendance.databinding.ActivityMainBinding
import com.example.attendance.logic.CrashCatcher
import com.example.attendance.logic.ReminderHelper
import com.example.attendance.logic.ThemeHelper
import com.example.attendance.logic.ThemeSpec
import com.example.attendance.logic.UpdateManager
import com.example.attendance.ui.CalendarFragment
import com.example.attendance.ui.ExpenseFragment
import com.example.attendance.ui.ProfileFragment
import com.example.attendance.ui.RecordsFragment
import com.example.attendance.ui.SettingsFragment
import com.example.attendance.ui.StatsFragment

class MainActivity : AppCompatActivity() {

    /**
     * Created in onCreate only after the onboarding check passes, so it stays uninitialized when
     * the activity redirects and finishes; other classes can read it but not replace it.
     */
    lateinit var db: DbHelper
        private set

    private lateinit var binding: ActivityMainBinding

    override fun attachBaseContext(newBase: Context) {
        val scale = ThemeHelper.fontScale(newBase)
        // Keeps the original context when no scaling is needed or below API 26; otherwise a copy
        // of the configuration gets the stored scale, e.g. 1.2 makes every sp size 20% larger, and
        // the context built from it backs all resources of this activity.
        if (scale == 1.0f || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            super.attachBaseContext(newBase)
            return
        }
        val conf = Configuration(newBase.resources.configuration)
        conf.fontScale = scale
        super.attachBaseContext(newBase.createConfigurationContext(conf))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 套用儲存的明暗模式（影響 Activity 與所有 Fragment 的夜間資源）；須在 super.onCreate 前呼叫
        AppCompatDelegate.setDefaultNightMode(
            if (ThemeHelper.isDark(this)) AppCompatDelegate.MODE_NIGHT_YES
            else AppCompatDelegate.MODE_NIGHT_NO
        )
        super.onCreate(savedInstanceState)
        CrashCatcher.init(this)

        // 提醒通知點入時帶入的日期，暫存待後續取用
        pendingOpenDate = intent.getStringExtra(ReminderHelper.EXTRA_OPEN_DATE)

        // 首次安裝未完成引導 → 先進引導頁
        if (!OnboardingActivity.isDone(this)) {
            startActivity(Intent(this, OnboardingActivity::class.java))
            finish()
            return
        }

        // 跟隨主題：狀態列/導覽列依目前主題設定
        val theme = ThemeHelper.current(this)
        // The same dark flag drives both bars: status icons turn dark only on a light theme, and
        // the navigation bar takes the page background in dark mode or plain white otherwise.
        val dark = ThemeHelper.isDark(this)
        window.statusBarColor = theme.primary
        window.navigationBarColor = if (dark) theme.bgPage else Color.WHITE
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = !dark

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        db = DbHelper(applicationContext)

        // 版本更新檢查在引導跳轉之後執行
        UpdateManager.checkAndPrompt(this)

        // 系統狀態/導覽鍵區域的處理（edge-to-edge）
        // - 頂部 toolbar：吃頂部 inset（狀態列/瀏海），其餘區域自動延伸到狀態列後方
        // - 底部 bottomNav：吃底部 inset（gesture bar），背景延伸到導覽列後方達邊到邊
        run {
            // Pads the toolbar once by the status-bar height; the flag stops later inset
            // dispatches from adding the height again, and returning CONSUMED keeps child views
            // from receiving the same insets.
            var applied = false
            ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar) { v, insets ->
                if (!applied) {
                    applied = true
                    val top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
                    v.setPadding(v.paddingLeft, v.paddingTop + top, v.paddingRight, v.paddingBottom)
                }
                WindowInsetsCompat.CONSUMED
            }
        }
        run {
            var applied = false
            // Same one-time pattern for the bottom bar, adding the system bar height below its
            // items.
            ViewCompat.setOnApplyWindowInsetsListener(binding.bottomNav) { v, insets ->
                if (!applied) {
                    applied = true
                    val bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                    v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, v.paddingBottom + bottom)
                }
                WindowInsetsCompat.CONSUMED
            }
        }

        // Toolbar 背景跟隨主題
        applyThemeToViews(theme)

        binding.btnSettings.setOnClickListener {
            goToSettings()
        }

        binding.bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_calendar -> switchFragment("calendar") { CalendarFragment() }
                R.id.nav_records -> switchFragment("records") { RecordsFragment() }
                R.id.nav_profile -> switchFragment("profile") { ProfileFragment() }
                R.id.nav_stats -> switchFragment("stats") { StatsFragment() }
                R.id.nav_expense -> switchFragment("expense") { ExpenseFragment() }
            }
            // Returning true marks any tapped item as selected, even an id with no branch above.
            true
        }
        // 只在「新建」的 MainActivity 才初始化到日曆
        // 重建（例如改明暗/主題時 recreate）要保留使用者停留的分頁
        binding.bottomNav.selectedItemId =
            if (savedInstanceState != null) savedInstanceState.getInt(KEY_NAV, R.id.nav_calendar)
            else R.id.nav_calendar

        // 通知權限（Android 13+）與每日提醒
        requestNotificationPermission()
        ReminderHelper.ensureChannel(this)
        ReminderHelper.scheduleDaily(this)
    }

    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Asked only on Android 13 and later while not yet granted; the daily reminder is
            // scheduled right after, whatever the user answers.
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 100
            )
        }
    }

    /**
     * Filled in onCreate from the launching intent and cleared by consumePendingOpenDate, so a
     * stored date is handed out at most once.
     */
    private var pendingOpenDate: String? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // binding is unset when onCreate left early for onboarding, so the tab is saved only once
        // the layout exists; onCreate reads it back under KEY_NAV.
        if (this::binding.isInitialized) outState.putInt(KEY_NAV, binding.bottomNav.selectedItemId)
    }

    companion object {
        private const val KEY_NAV = "nav_tab"
    }

    private fun applyThemeToViews(theme: ThemeSpec) {
        // 根背景與 toolbar 依主題餵色
        binding.root.setBackgroundColor(theme.bgPage)
        binding.toolbar.setBackgroundColor(theme.bgHeader)
        // Transparent so the root's page colour shows through behind the navigation bar padding.
        binding.bottomNav.setBackgroundColor(Color.TRANSPARENT)

        // 底部導覽選中色
        val sel = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            ),
            intArrayOf(theme.primaryDark, 0xFF3F4752.toInt())
        )
        // Checked items use the theme's darker primary; every other item falls to the fixed grey,
        // because the empty state set matches any state and the list is searched in order.
        binding.bottomNav.itemIconTintList = sel
        binding.bottomNav.itemTextColor = sel
    }

    private fun switchFragment(tag: String, create: () -> Fragment) {
        val current = supportFragmentManager.findFragmentById(R.id.container)
        // Tapping the tab already shown does nothing, so its fragment keeps its state instead of
        // being replaced by itself.
        if (current?.tag == tag) return
        // A fragment still registered under the tag is reused; only otherwise does the factory
        // build a new one.
        val newFragment = supportFragmentManager.findFragmentByTag(tag) ?: create()
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            .replace(R.id.container, newFragment, tag)
            .commit()
    }

    /** 由外部切換到設定畫面 */
    fun goToSettings() = switchFragment("settings") { SettingsFragment() }

    /** 由外部切換到個人頁 */
    fun goToProfile() = switchFragment("profile") { ProfileFragment() }

    /** 取出待開啟的通知日期，取出後即清除 */
    fun consumePendingOpenDate(): String? {
        // Reads then clears, so a second call returns null until a new date is stored.
        val d = pendingOpenDate
        pendingOpenDate = null
        return d
    }
}
