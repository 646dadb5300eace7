/*
 * Records uncaught exceptions to crash.log in the app's files directory. init wraps the existing
 * default handler. write appends a timestamped record with the thread name and stack trace,
 * keeping only the newest 30. readLog returns the raw file text.
 */
package com.example.attendance.logic

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 崩溃记录器。挂全局 handler，所有崩溃自动落盘到本地 crash.log。*/
object CrashCatcher {

    private const val MAX_RECORDS = 30  // 只保留最近 30 条

    /** The application context of the latest init; the handler is installed by the first call only. */
    @Volatile private var appContext: Context? = null

    /** 挂全局崩溃 handler */
    fun init(context: Context) {
        val installed = appContext != null
        appContext = context.applicationContext
        // MainActivity calls init on every onCreate: wrapping again would write each crash once per call.
        if (installed) return
        val prev = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                write(appContext!!, thread, throwable)
            } catch (_: Exception) {
                // 写日志本身失败也不能再抛，吞掉
            }
            // 把崩溃继续交给原来的 handler 处理
            prev?.uncaughtException(thread, throwable)
        }
    }

    /** 落盘一个崩溃 */
    private fun write(context: Context, thread: Thread, throwable: Throwable) {
        val file = logFile(context)
        val sdf  = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val now  = sdf.format(Date())

        val record = buildString {
            appendLine("========== $now ==========")
            appendLine("Thread: ${thread.name}")
            appendLine(Log.getStackTraceString(throwable))
            appendLine()
        }

        // Records are recovered by splitting on the header marker and adding it back. At 30
        // stored, a new crash makes 31, and the oldest is removed to leave 30.
        val existing = if (file.exists()) file.readText().split("========== ").filter { it.isNotBlank() } else emptyList()
        val all = existing.map { "========== $it" }.toMutableList()
        all.add(record)
        // 只保留最近 N 条
        while (all.size > MAX_RECORDS) all.removeAt(0)

        // The whole file is rewritten each time, not appended to.
        file.writeText(all.joinToString("\n"))
    }

    /** 读取全部日志 */
    fun readLog(context: Context): String {
        val file = logFile(context)
        return if (file.exists()) file.readText() else ""
    }

    /** 日志文件位置 — 应用内部目录 */
    private fun logFile(context: Context): File = File(context.filesDir, "crash.log")
}
