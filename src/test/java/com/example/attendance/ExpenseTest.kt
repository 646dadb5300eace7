/*
 * Covers the expense and debt screens. These are picking or photographing a receipt, uploading it
 * with OCR filling the route fields, the pending and settled lists with their monthly totals, the
 * login and amount checks made before any request, and the text rules of the private
 * fillOcrFields. ExpenseKit draws receipt images with a CJK font so OCR has real characters to
 * read. Uploads and reloads finish asynchronously, so the tests wait on visible state, such as the
 * upload button, list counts and totals.
 */
package com.example.attendance

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.example.attendance.logic.ApiClient
import com.example.attendance.logic.AuthManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalDate
import javax.imageio.ImageIO
import kotlin.random.Random

/** A receipt image and a field's text, for the expense and debt tests. */
internal object ExpenseKit {
    /** A receipt photo: black Chinese text on white, in the CJK font Robolectric's native runtime jar ships. */
    fun receipt(file: File, vararg lines: String): File {
        // The font collection is read from the classpath and the face is picked by name at 36
        // points. The !! and first() fail the test if the resource or face is missing.
        val font = javaClass.classLoader!!.getResourceAsStream("fonts/NotoSansCJK-Regular.ttc")!!
            .use { java.awt.Font.createFonts(it) }.first { it.fontName == "Noto Sans CJK SC Regular" }.deriveFont(36f)
        // 600 pixels wide, and 60 pixels per line plus 60: three lines give a height of 240.
        val img = BufferedImage(600, 60 + 60 * lines.size, BufferedImage.TYPE_INT_RGB)
        with(img.createGraphics()) {
            color = java.awt.Color.WHITE; fillRect(0, 0, img.width, img.height)
            color = java.awt.Color.BLACK; this.font = font
            // Baselines fall at y = 60, 120, 180 and so on, with x = 30.
            lines.forEachIndexed { i, s -> drawString(s, 30, 60 + 60 * i) }
            dispose()
        }
        // Written as JPEG, the format ExpenseActivity is given both by the picker and by the
        // camera test.
        ImageIO.write(img, "jpg", file)
        return file
    }

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
}

@RunWith(RobolectricTestRunner::class)
class ExpenseTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun openExpense() = Robolectric.buildActivity(ExpenseActivity::class.java).setup().get()

    private fun upload(act: ExpenseActivity, amount: String) {
        act.findViewById<EditText>(R.id.inputAmount).setText(amount)
        // The button is disabled while the request runs and enabled again once it ends, so waiting
        // for it marks the end of the upload.
        val btn = act.findViewById<View>(R.id.btnUpload)
        btn.performClick()
        assertFalse(btn.isEnabled)
        TestKit.waitFor("upload $amount") { btn.isEnabled }
    }

    @Test
    fun expenseTabUploadsAPickedReceiptFillsTheRouteFromOcrThenShowsAndDeletesIt() {
        OnboardingActivity.markDone(app)
        TestKit.signUp(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Switching the bottom navigation to the expense tab and idling makes btnOpenExpense
        // available to click.
        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_expense
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.btnOpenExpense).performClick()
        val act = Robolectric.buildActivity(ExpenseActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        act.findViewById<View>(R.id.btnPickImage).performClick()
        // The picker must use ACTION_OPEN_DOCUMENT. The result hands back a file URI of the drawn
        // receipt.
        val pick = shadowOf(act).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
        val photo = ExpenseKit.receipt(File(app.cacheDir, "receipt.jpg"), "起点 火车站", "终点 机场", "价格 56.00")
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertEquals("图片已就绪", ShadowToast.getTextOfLatestToast())

        upload(act, "56")
        // After upload, the route fields hold the text after the labels on the receipt, and the
        // amount input is cleared.
        assertEquals(listOf("火车站", "机场", "56.00"), listOf(R.id.inputStartPoint, R.id.inputEndPoint, R.id.inputExpPrice).map { ExpenseKit.text(act, it) })
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已提交，OCR：起点"))
        assertEquals("", ExpenseKit.text(act, R.id.inputAmount))

        val lv = act.findViewById<ListView>(R.id.lvPending)
        TestKit.waitFor("pending list") { lv.adapter?.count == 1 }
        // The pending total shows the sum and the count for the month.
        assertEquals("待报销 ¥56.00（1 笔）", ExpenseKit.text(act, R.id.txtPendingTotal))
        lv.adapter.getView(0, null, lv).performClick()
        val detail = ShadowAlertDialog.getLatestAlertDialog()
        val msg = shadowOf(detail).message.toString()
        assertTrue(msg, msg.contains("金额：¥56.00\nOCR：起点 火车站") && msg.endsWith("状态：待报销"))
        val img = detail.findViewById<ImageView>(R.id.imgExpense)
        // The receipt is loaded into the dialog asynchronously. Its width of 600 is that of the
        // image drawn above.
        TestKit.waitFor("receipt from the image host") { img.drawable != null }
        assertEquals(600, (img.drawable as BitmapDrawable).bitmap.width)

        // The positive button of the detail dialog deletes the expense, and the list reloads
        // empty.
        detail.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestKit.waitFor("deleted") { lv.adapter.count == 0 }
        assertEquals("已删除", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCameraPhotoIsReadBackThroughTheFileProviderAndCanBeCleared() {
        TestKit.signUp(app)
        val mc = Robolectric.buildActivity(ExpenseActivity::class.java).setup()
        mc.get().findViewById<View>(R.id.btnTakePhoto).performClick()
        val capture = shadowOf(mc.get()).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The capture intent carries an output URI from the app's FileProvider.
        @Suppress("DEPRECATION") val out = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.example.attendance.fileprovider", out.authority)
        // Recreating before the result arrives checks that the new activity still finds the photo
        // through the same URI.
        val act = mc.recreate().get() // e.g. turned while the camera app is open
        val preview = act.findViewById<ImageView>(R.id.imgPreview)
        // A cancelled capture leaves the preview empty.
        shadowOf(act).receiveResult(capture, Activity.RESULT_CANCELED, null)
        assertNull(preview.drawable)
        // the camera app writes its photo to the URI it was given
        app.contentResolver.openOutputStream(out)!!.use { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        assertTrue(File(app.cacheDir, "expense/" + out.lastPathSegment).length() > 0)
        // The OK result carries no data, so the image is read back from the URI the activity
        // handed out.
        shadowOf(act).receiveResult(capture, Activity.RESULT_OK, null)
        assertEquals("图片已就绪", ShadowToast.getTextOfLatestToast())
        assertNotNull(preview.drawable)
        act.findViewById<View>(R.id.btnClearImage).performClick()
        assertNull(preview.drawable)
    }

    @Test
    fun settlingTheMonthMovesOnlyThatMonthsPendingExpensesAndTotals() {
        TestKit.signUp(app)
        val act = openExpense()
        // Two uploads this month make 12.5 + 30 = 42.50 over 2 records. The third, 7, is dated
        // last month by the date picker.
        upload(act, "12.5")
        upload(act, "30")
        val last = LocalDate.now().minusMonths(1)
        TestKit.pickDate(act.findViewById(R.id.btnPickDate), last)
        assertEquals(last.toString(), ExpenseKit.text(act, R.id.txtExpDate))
        upload(act, "7")
        // A fresh screen sees only its own loads: replies to the reloads above may still be on their way.
        val shown = openExpense()
        val pending = { ExpenseKit.text(shown, R.id.txtPendingTotal) }
        val settled = { ExpenseKit.text(shown, R.id.txtSettledTotal) }
        TestKit.waitFor("pending 42.50") { pending() == "待报销 ¥42.50（2 笔）" && settled() == "已报销 ¥0.00（0 笔）" }

        // Settling the month moves both of this month's records, 42.50 over 2, to settled and
        // leaves pending at zero.
        shown.findViewById<View>(R.id.btnSettleMonth).performClick()
        TestKit.waitFor("settled") { settled() == "已报销 ¥42.50（2 笔）" && pending() == "待报销 ¥0.00（0 笔）" }
        val lv = shown.findViewById<ListView>(R.id.lvSettled)
        assertEquals(2, lv.adapter.count)
        val row = lv.adapter.getView(0, null, lv)
        // Each settled row's status shows the settle date, which is today.
        assertEquals("已报销 · ${LocalDate.now()}", row.findViewById<TextView>(R.id.txtStatus).text.toString())

        // The previous month shows only its own 7.00 pending record, which settling this month did
        // not touch.
        shown.findViewById<View>(R.id.btnPrevMonth).performClick()
        assertEquals(last.toString().take(7), ExpenseKit.text(shown, R.id.txtMonth))
        TestKit.waitFor("last month") { pending() == "待报销 ¥7.00（1 笔）" && settled() == "已报销 ¥0.00（0 笔）" }
        // last: the tab reloads the lists too
        shown.findViewById<View>(R.id.btnTabSettled).performClick()
        // The settled tab shows its list and hides the pending one.
        assertEquals(View.VISIBLE, lv.visibility)
        assertEquals(View.GONE, shown.findViewById<View>(R.id.lvPending).visibility)
    }

    @Test
    fun expensesAndDebtsNeedLoginAndAPositiveAmount() {
        val exp = openExpense()
        val debt = Robolectric.buildActivity(DebtActivity::class.java).setup().get()
        val login = LoginActivity::class.java.name
        // Without a login, each of these buttons starts LoginActivity instead of acting.
        for (id in listOf(R.id.btnTakePhoto, R.id.btnPickImage, R.id.btnUpload, R.id.btnSettleMonth)) {
            exp.findViewById<View>(id).performClick()
            assertEquals(login, shadowOf(exp).nextStartedActivity?.component?.className)
        }
        debt.findViewById<View>(R.id.btnAddDebt).performClick()
        assertEquals(login, shadowOf(debt).nextStartedActivity?.component?.className)

        TestKit.signUp(app)
        // An empty, zero, negative or non-numeric amount is rejected with a toast. The button
        // stays enabled, which shows no upload started.
        for (bad in listOf("", "0", "-5", "abc")) {
            exp.findViewById<EditText>(R.id.inputAmount).setText(bad)
            exp.findViewById<View>(R.id.btnUpload).performClick()
            assertEquals("请填写有效金额", ShadowToast.getTextOfLatestToast())
            assertTrue(exp.findViewById<View>(R.id.btnUpload).isEnabled) // no request went out
        }
        // A debt needs both a debtor and a positive number. Each of these pairs fails one of the
        // two.
        for ((who, bad) in listOf("" to "5", "王五" to "0", "王五" to "-5", "王五" to "abc")) {
            debt.findViewById<EditText>(R.id.inputDebtor).setText(who)
            debt.findViewById<EditText>(R.id.inputAmount).setText(bad)
            debt.findViewById<View>(R.id.btnAddDebt).performClick()
            assertEquals("请填写对象与有效金额", ShadowToast.getTextOfLatestToast())
        }
        // Toasts are reset so that any error from loading the pending debts would show. The load
        // must end with zero rows and no toast.
        ShadowToast.reset()
        debt.findViewById<View>(R.id.btnTabPending).performClick()
        val lv = debt.findViewById<ListView>(R.id.lvPending)
        TestKit.waitFor("pending debts") { lv.adapter != null }
        assertEquals(0, lv.adapter.count)
        assertNull(ShadowToast.getTextOfLatestToast())
        // The expense screen started nothing more once logged in, so every rejected upload stayed
        // local.
        assertNull(shadowOf(exp).nextStartedActivity)
    }

    @Test
    fun ocrFieldsComeFromTheReplyThenOcrDataThenTheRecognisedText() {
        val act = openExpense()
        // fillOcrFields(JSONObject, String) is private and is reached by reflection.
        val fill = ExpenseActivity::class.java.getDeclaredMethod("fillOcrFields", JSONObject::class.java, String::class.java)
        fill.isAccessible = true
        val ids = listOf(R.id.inputStartPoint, R.id.inputEndPoint, R.id.inputExpPrice)
        // Invokes the method and returns the three fields. The fields keep their values between
        // calls, which the last case relies on.
        fun fillFrom(reply: String, ocr: String = ""): List<String> {
            fill.invoke(act, JSONObject(reply), ocr)
            return ids.map { ExpenseKit.text(act, it) }
        }
        // the reply's own fields win over ocr_data and the text
        assertEquals(listOf("A", "B", "23.5"), fillFrom("""{"start_point":"A","end_point":"B","price":23.5,"ocr_data":{"start_point":"X","end_point":"Y","price":9}}""", "起点 Z 终点 W 价格 1"))
        // what the reply lacks comes from ocr_data (a numeric price too), then from the text
        assertEquals(listOf("C", "D", "9.5"), fillFrom("""{"start_point":"C","ocr_data":{"end_point":"D","price":9.5}}""", "终点 W"))
        // Neither the reply nor ocr_data has an end point or a price, so both come from the text,
        // and 金额 also counts as a price label.
        assertEquals(listOf("C", "W", "12"), fillFrom("""{"start_point":"C","ocr_data":{}}""", "终点 W 金额 12"))
        // text labels: with or without a (full-width) colon, up to a space or punctuation, the currency sign dropped
        assertEquals(listOf("人民广场", "浦东机场", "23.5"), fillFrom("{}", "上车：人民广场，下车点:浦东机场；车费￥23.5元"))
        // A value may follow its label with no space, and a newline ends a value just as a space
        // does.
        assertEquals(listOf("南站", "北站", "8"), fillFrom("{}", "行程 起点南站 终点 北站\n费用: 8"))
        // nothing found: the fields keep what they had
        assertEquals(listOf("南站", "北站", "8"), fillFrom("{}", "出租车发票 No. 123"))
    }
}
