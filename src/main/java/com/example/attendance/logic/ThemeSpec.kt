/*
 * Holds one theme's colours as packed ARGB ints. Light colours are set for each theme, while the
 * dark-mode colours have shared defaults that ThemeHelper swaps in.
 */
package com.example.attendance.logic

data class ThemeSpec(
    val index: Int,
    val name: String,
    val primary: Int,
    val primaryDark: Int,
    val primaryLight: Int,
    val bgPage: Int,
    val bgHeader: Int,
    val gradStart: Int,
    val gradEnd: Int,
    val todayBg: Int,
    // ── 深色模式变体 ──
    val darkBgPage: Int      = 0xFF17141B.toInt(),
    val darkBgHeader: Int    = 0xFF2C2835.toInt(),
    val darkCard: Int        = 0xFF242030.toInt(),
    val darkTodayBg: Int     = 0xFF3A2F45.toInt(),
    val darkTextMain: Int      = 0xFFECE7F0.toInt(),
    val darkTextSecondary: Int = 0xFFB5AEC2.toInt()
)
