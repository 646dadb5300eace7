/*
 * Fires a 15 ms vibration for button taps, choosing the vibrator source and the vibrate call by
 * API level. A missing service, missing hardware or any exception simply ends the call.
 */
package com.example.attendance.logic

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/** 震动反馈，直接使用原生 Vibrator。*/
object Haptic {

    /** 轻震 15ms —— 按钮级别 */
    fun light(context: Context) {
        try {
            // API 31 and up get the default vibrator from VibratorManager. Older releases use the
            // legacy vibrator service.
            val vibrator: Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val mgr = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                mgr?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
            if (vibrator == null || !vibrator.hasVibrator()) return
            // One-shot effects need API 26. Below that, the millisecond overload is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(15, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(15)
            }
        } catch (_: Exception) {
            // 没权限/没硬件/被禁用震动 — 静默失败，不打断业务
        }
    }
}
