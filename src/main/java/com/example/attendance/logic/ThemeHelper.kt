/*
 * Stores and resolves the app's visual theme settings in one private SharedPreferences file: which
 * of four colour themes is shown, whether dark mode is on, and the font size name. The theme is
 * either rotated by calendar day (auto) or fixed to a stored index (locked). current() combines
 * the chosen theme with the dark flag, swapping in that theme's dark backgrounds. Every getter
 * reads preferences fresh, so a setter's change shows on the next read.
 */
package com.example.attendance.logic

import android.content.Context
import java.time.LocalDate

object ThemeHelper {
    const val PREF      = "theme_prefs"
    const val KEY_MODE  = "theme_mode"     // "auto" or "locked"
    const val KEY_INDEX = "theme_index"    // 0-3 when locked
    const val KEY_DARK  = "theme_dark"     // "light" or "dark"
    const val KEY_FONT  = "font_scale"     // "small", "medium", "large"

    /**
     * Each entry's index equals its position in the list, and currentIndex and lockedIndex take
     * their bounds from themes.size.
     */
    val themes = listOf(
        ThemeSpec(0, "海洋蓝",
            primary=0xFF42A5F5.toInt(), primaryDark=0xFF1E88E5.toInt(), primaryLight=0xFFD6EAFF.toInt(),
            bgPage=0xFFF1F7FD.toInt(),  bgHeader=0xFFE3EFFC.toInt(),
            gradStart=0xFF8FC7FF.toInt(), gradEnd=0xFF4FA8F5.toInt(),
            todayBg=0xFFDDEFFF.toInt()),
        ThemeSpec(1, "青草绿",
            primary=0xFF66BB6A.toInt(), primaryDark=0xFF43A047.toInt(), primaryLight=0xFFE1F5E2.toInt(),
            bgPage=0xFFF3FAF3.toInt(),  bgHeader=0xFFE7F4E8.toInt(),
            gradStart=0xFFA5D6A7.toInt(), gradEnd=0xFF66BB6A.toInt(),
            todayBg=0xFFE2F5E3.toInt()),
        ThemeSpec(2, "阳光黄",
            primary=0xFFFFB300.toInt(), primaryDark=0xFFFF8F00.toInt(), primaryLight=0xFFFFF2D0.toInt(),
            bgPage=0xFFFFFBF0.toInt(),  bgHeader=0xFFFFF4DC.toInt(),
            gradStart=0xFFFFD54F.toInt(), gradEnd=0xFFFFB300.toInt(),
            todayBg=0xFFFFF6DA.toInt()),
        ThemeSpec(3, "梦幻紫",
            primary=0xFFAB7BD9.toInt(), primaryDark=0xFF8E55C2.toInt(), primaryLight=0xFFEFE2FA.toInt(),
            bgPage=0xFFF8F3FC.toInt(),  bgHeader=0xFFF0E6F9.toInt(),
            gradStart=0xFFC9A8EC.toInt(), gradEnd=0xFFAB7BD9.toInt(),
            todayBg=0xFFF1E8FA.toInt())
    )

    private fun prefs(ctx: Context) =
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)

    fun isAuto(ctx: Context): Boolean =
        prefs(ctx).getString(KEY_MODE, "auto") == "auto"

    /**
     * Clamps the stored value into range, so a stored 7 gives 3 and a stored -2 gives 0.
     */
    fun lockedIndex(ctx: Context): Int =
        prefs(ctx).getInt(KEY_INDEX, 0).coerceIn(0, themes.size - 1)

    /** 今日应使用的主题索引：自动轮播 or 用户锁定 */
    fun currentIndex(ctx: Context): Int {
        return if (isAuto(ctx)) {
            val day = LocalDate.now().toEpochDay()
            ((day % themes.size) + themes.size).toInt() % themes.size
        } else {
            lockedIndex(ctx)
        }
    }

    fun current(ctx: Context): ThemeSpec {
        val base = themes[currentIndex(ctx)]
        // Dark mode replaces only the page, header and today backgrounds; primary and gradient
        // colours stay the same.
        return if (isDark(ctx)) {
            base.copy(
                bgPage = base.darkBgPage,
                bgHeader = base.darkBgHeader,
                todayBg = base.darkTodayBg
            )
        } else base
    }

    // ── 深色模式 ──────────────────────────────────────────────
    fun isDark(ctx: Context): Boolean =
        prefs(ctx).getString(KEY_DARK, "light") == "dark"

    fun setDark(ctx: Context, dark: Boolean) {
        // apply() writes in the background, but the in-memory value updates at once, so isDark
        // reads it right away.
        prefs(ctx).edit().putString(KEY_DARK, if (dark) "dark" else "light").apply()
    }

    // ── 字体缩放 ──────────────────────────────────────────────
    /** "small", "medium", "large" */
    fun fontName(ctx: Context): String =
        prefs(ctx).getString(KEY_FONT, "medium") ?: "medium"

    /** 返回缩放系数：small=0.9, medium=1.0, large=1.1 */
    fun fontScale(ctx: Context): Float = when (fontName(ctx)) {
        "small"  -> 0.9f
        "medium" -> 1.0f
        "large"  -> 1.1f
        else     -> 1.0f
    }

    fun setFont(ctx: Context, name: String) {
        // Any string is stored as given; fontScale maps unknown names to 1.0.
        prefs(ctx).edit().putString(KEY_FONT, name).apply()
    }

    fun setAuto(ctx: Context) {
        // Leaves KEY_INDEX as it was, so lockedIndex still returns the last locked theme.
        prefs(ctx).edit().putString(KEY_MODE, "auto").apply()
    }

    fun setLocked(ctx: Context, index: Int) {
        // Mode and index go in one edit, so they are written together.
        prefs(ctx).edit()
            .putString(KEY_MODE, "locked")
            .putInt(KEY_INDEX, index)
            .apply()
    }
}
