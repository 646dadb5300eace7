package com.example.attendance

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    /** A real but unsigned APK of this package, built by Debian's aapt. */
    private fun unsignedApk(out: File, versionCode: Int) {
        val tmp = Files.createTempDirectory("apk").toFile()
        try {
            val manifest = File(tmp, "AndroidManifest.xml")
            manifest.writeText("""<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.example.attendance" android:versionCode="$versionCode"/>""")
            val aapt = ProcessBuilder("aapt", "package", "-f", "-M", manifest.path, "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.path)
                .redirectErrorStream(true).start()
            val log = aapt.inputStream.readBytes().decodeToString()
            assertEquals(log, 0, aapt.waitFor())
        } finally {
            tmp.deleteRecursively()
        }
    }

    @Test
    fun aNewerReleaseIsOfferedDownloadedAndAPackageFailingTheCheckIsDeleted() {
        val app = RuntimeEnvironment.getApplication()
        OnboardingActivity.markDone(app)
        val release = File(".stand-in/release") // the stand-in reads it at each request
        val apkName = "attendance-12-${System.nanoTime()}.apk"
        val props = File(release, "release.properties")
        try {
            release.mkdirs()
            unsignedApk(File(release, apkName), 12)
            props.writeText("version_code=12\nversion_name=2.1\nrelease_note=修复若干问题\napk=$apkName\n", Charsets.UTF_8)

            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            TestKit.waitFor("update offer") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            val offer = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
            assertEquals("发现新版本 2.1", offer.title)
            assertEquals("修复若干问题\n\n当前版本 11 → 新版本 12", offer.message)
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()

            val progress = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("正在下载更新 2.1", shadowOf(progress).title)
            TestKit.waitFor("package check") { ShadowToast.getTextOfLatestToast() == "安装包校验失败，已取消更新" }
            assertEquals("100%", progress.findViewById<TextView>(R.id.txtPercent).text.toString())
            assertFalse(progress.isShowing)
            assertFalse(File(main.cacheDir, "update/app_2.1_update.apk").exists())
            assertTrue(File(main.cacheDir, "update").isDirectory)
            // the package itself is readable; its signatures are not (unsigned), so no installer is started
            val apk = File(release, apkName).path
            assertEquals(app.packageName, app.packageManager.getPackageArchiveInfo(apk, 0)?.packageName)
            @Suppress("DEPRECATION") assertNull(app.packageManager.getPackageArchiveInfo(apk, PackageManager.GET_SIGNATURES))
            assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.action == Intent.ACTION_VIEW })
        } finally {
            props.delete()
            File(release, apkName).delete()
            release.delete()
        }
    }
}
