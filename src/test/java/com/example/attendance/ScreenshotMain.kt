package com.example.attendance

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import kotlin.system.exitProcess

/**
 * The start, for a person: launches the manifest's LAUNCHER activity (or the activity class named by
 * -Dstart.activity) under Robolectric as Android would, follows the activities it starts, and saves a
 * PNG of the screen that shows. -Dstart.onboarded=true starts as a user who has finished onboarding.
 *   mvn -B test-compile exec:exec [-Dstart.activity=com.example.attendance.DebtActivity] [-Dstart.onboarded=true]
 */
object ScreenshotMain {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("screenshot.out", File(args.getOrElse(0) { "target/screenshot.png" }).absolutePath)
        val result = JUnitCore.runClasses(LauncherScreenshot::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        println(if (result.wasSuccessful()) "screenshot: ${System.getProperty("screenshot.out")}" else "screenshot FAILED")
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

// Not named *Test: Surefire does not pick it up; only ScreenshotMain runs it.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-xhdpi")
class LauncherScreenshot {
    @Test
    fun shoot() {
        val app = RuntimeEnvironment.getApplication()
        if (System.getProperty("start.onboarded") == "true") OnboardingActivity.markDone(app)
        val named = System.getProperty("start.activity").orEmpty().ifEmpty { MainActivity::class.java.name }
        // The app has two launcher entries (MainActivity and DebtActivity); the one named must be one of them.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        check(app.packageManager.queryIntentActivities(launcher, 0).any { it.activityInfo.name == named }) { "$named is no LAUNCHER activity" }
        var intent = launcher.setClassName(app, named)
        var activity: Activity
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            activity = Robolectric.buildActivity(cls, intent).setup().get()
            ShadowLooper.idleMainLooper()
            // An activity that hands over to another and finishes (MainActivity -> onboarding, a
            // login guard) is followed to the one it started.
            val next = shadowOf(activity).nextStartedActivity
            if (!activity.isFinishing || next?.component == null) break
            println("${cls.name} started ${next.component!!.className}")
            intent = next
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("screenshot.out") ?: "target/screenshot.png")
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("showing ${activity.javaClass.name}: ${root.width}x${root.height}")
    }
}
