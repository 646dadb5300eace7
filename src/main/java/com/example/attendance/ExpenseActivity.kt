/*
 * Lets a logged-in user record expenses, attach a receipt photo, and browse and settle one month's
 * pending and settled expenses. A photo from the camera or the document picker comes back through
 * onActivityResult, is shrunk and kept as Base64 JPEG, and is sent with the next upload. After the
 * upload succeeds, fillOcrFields copies recognised trip details into the form. Every change
 * (month, tab, upload, settle, delete) ends in loadLists, which replaces both adapters. Tapping a
 * row opens showDetail, which can in turn call deleteExpense.
 */
package com.example.attendance

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.example.attendance.data.ExpenseRecord
import com.example.attendance.databinding.ActivityExpenseBinding
import com.example.attendance.logic.ApiClient
import com.example.attendance.logic.AuthManager

import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

import kotlin.math.max

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONArray
import org.json.JSONObject

class ExpenseActivity : AppCompatActivity() {

    private lateinit var binding: ActivityExpenseBinding
    /**
     * The content URI handed to the camera in takePhoto, kept so onActivityResult can read the
     * file the camera wrote.
     */
    private var captureUri: Uri? = null
    /**
     * The compressed receipt image waiting to be sent with the next upload; it is cleared after a
     * successful upload or by the clear button.
     */
    private var pendingImageBase64: String? = null
    private var selectedDate = LocalDate.now()
    /**
     * Drives both list queries and settleMonth; YearMonth.toString gives the ISO year-month text
     * sent to the server.
     */
    private var currentMonth = YearMonth.now()
    private var pendingList = emptyList<ExpenseRecord>()
    private var settledList = emptyList<ExpenseRecord>()
    /**
     * Used only by loadRemoteImage to fetch receipt images for the detail dialog.
     */
    private val http = OkHttpClient()

    companion object {
        // The two request codes let onActivityResult tell a camera result from a picker result.
        private const val REQ_CAPTURE = 1001
        private const val REQ_PICK = 1002
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityExpenseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        captureUri = savedInstanceState?.getParcelable("captureUri")

        binding.btnBack.setOnClickListener { finish() }

        // Month navigation
        binding.btnPrevMonth.setOnClickListener {
            // Every month change relabels the header and reloads both lists for the new month.
            currentMonth = currentMonth.minusMonths(1)
            refreshMonth()
        }
        binding.btnNextMonth.setOnClickListener {
            currentMonth = currentMonth.plusMonths(1)
            refreshMonth()
        }
        refreshMonth()

        // Date picker
        binding.btnPickDate.setOnClickListener {
            DatePickerDialog(
                this,
                { _, y, m, d ->
                    selectedDate = LocalDate.of(y, m + 1, d)
                    // DatePickerDialog reports a zero-based month, hence the +1 when building the
                    // date and the -1 when seeding the dialog below.
                    binding.txtExpDate.text = selectedDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                },
                selectedDate.year,
                selectedDate.monthValue - 1,
                selectedDate.dayOfMonth
            ).show()
        }
        binding.txtExpDate.text = selectedDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

        // Image handling
        binding.btnTakePhoto.setOnClickListener { takePhoto() }
        binding.btnPickImage.setOnClickListener { pickImage() }
        binding.btnClearImage.setOnClickListener {
            pendingImageBase64 = null
            binding.imgPreview.setImageDrawable(null)
        }

        // Upload
        binding.btnUpload.setOnClickListener { upload() }

        // Settle month
        binding.btnSettleMonth.setOnClickListener { settleMonth() }

        // Tab switching
        binding.btnTabPending.setOnClickListener {
            binding.lvSettled.visibility = View.GONE
            binding.lvPending.visibility = View.VISIBLE
            loadLists()
        }
        binding.btnTabSettled.setOnClickListener {
            binding.lvPending.visibility = View.GONE
            binding.lvSettled.visibility = View.VISIBLE
            loadLists()
        }

        loadLists()
    }

    /**
     * loadLists is called here, so onCreate needs no separate first call for the starting month.
     */
    private fun refreshMonth() {
        binding.txtMonth.text = currentMonth.toString()
        loadLists()
    }

    /**
     * When the user is not logged in, this shows a toast, opens LoginActivity and returns false,
     * so callers stop without doing their work.
     */
    private fun requireLogin(): Boolean {
        if (!AuthManager.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, LoginActivity::class.java))
            return false
        }
        return true
    }

    /**
     * The photo goes into a cache subfolder under a timestamped name, so each capture gets a fresh
     * file. FileProvider turns the file into a content URI, and the write-grant flag lets the
     * camera app write the full-size image to it.
     */
    private fun takePhoto() {
        if (!requireLogin()) return
        val dir = File(cacheDir, "expense").also { it.mkdirs() }
        val file = File(dir, "capture_${System.currentTimeMillis()}.jpg")
        captureUri = FileProvider.getUriForFile(this, "com.example.attendance.fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        startActivityForResult(intent, REQ_CAPTURE)
    }

    /**
     * ACTION_OPEN_DOCUMENT with the openable category limits the choice to image documents that
     * can be opened as streams.
     */
    private fun pickImage() {
        if (!requireLogin()) return
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
        }
        startActivityForResult(intent, REQ_PICK)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("captureUri", captureUri)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed capture or pick leaves the pending image and preview unchanged.
        if (resultCode != RESULT_OK) return
        val uri = when (requestCode) {
            // For a capture the result Intent is not used; the image is read back from the URI
            // stored in takePhoto.
            REQ_CAPTURE -> captureUri
            REQ_PICK -> data?.data
            else -> null
        } ?: return
        // Any failure in decoding or compressing, including the non-null assertion in
        // decodeSampled, lands in onFailure and shows the failure toast.
        runCatching {
            val bmp = decodeSampled(uri)
            val scaled = scaleDown(bmp, 1600)
            val out = ByteArrayOutputStream()
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, out)
            // NO_WRAP keeps the Base64 text on one line, with no inserted line breaks.
            pendingImageBase64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
            runOnUiThread { binding.imgPreview.setImageBitmap(scaled) }
            Toast.makeText(this, "图片已就绪", Toast.LENGTH_SHORT).show()
        }.onFailure {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * This makes two passes over the stream. The first reads only the bounds. The second decodes
     * with a power-of-two sample size chosen so neither side exceeds 2400. For example, a
     * 4000x3000 image gives sample 1 (4000 > 2400), then sample 2 (2000 and 1500 fit), so the
     * result is about 2000x1500.
     */
    private fun decodeSampled(uri: Uri): Bitmap {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
        val maxSide = 2400
        var sample = 1
        while (opts.outWidth / sample > maxSide || opts.outHeight / sample > maxSide) sample *= 2
        val decOpts = BitmapFactory.Options().apply { inSampleSize = sample }
        return contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, decOpts) }!!
    }

    /**
     * Returns the same bitmap when its longer edge already fits. Otherwise it scales both sides by
     * one ratio, keeping the aspect ratio. For example, 2000x1500 with maxEdge 1600 gives r = 0.8
     * and a 1600x1200 result.
     */
    private fun scaleDown(bmp: Bitmap, maxEdge: Int): Bitmap {
        val w = bmp.width; val h = bmp.height
        val m = max(w, h)
        if (m <= maxEdge) return bmp
        val r = maxEdge.toFloat() / m
        return Bitmap.createScaledBitmap(bmp, (w * r).toInt(), (h * r).toInt(), true)
    }

    private fun upload() {
        if (!requireLogin()) return
        val amount = binding.inputAmount.text.toString().trim().toDoubleOrNull()
        // Blank, non-numeric, zero and negative amounts are all rejected before any request is
        // made.
        if (amount == null || amount <= 0) {
            Toast.makeText(this, "请填写有效金额", Toast.LENGTH_SHORT).show()
            return
        }
        val note = binding.inputNote.text.toString().trim()
        val startPoint = binding.inputStartPoint.text.toString().trim()
        val endPoint = binding.inputEndPoint.text.toString().trim()
        // Price is optional: text that does not parse becomes null rather than blocking the
        // upload.
        val price = binding.inputExpPrice.text.toString().trim().toDoubleOrNull()
        val date = selectedDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        val record = ExpenseRecord(
            amount = amount,
            note = note,
            date = date,
            startPoint = startPoint,
            endPoint = endPoint,
            price = price
        )
        // The button stays disabled until either callback re-enables it, so a second tap cannot
        // send the same record twice.
        binding.btnUpload.isEnabled = false
        ApiClient.expenseCreate(record, pendingImageBase64, this, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                runOnUiThread {
                    binding.btnUpload.isEnabled = true
                    val ocrText = json.text("ocr_text")
                    Toast.makeText(this@ExpenseActivity, "已提交${if (ocrText.isNotEmpty()) "，OCR：$ocrText" else ""}", Toast.LENGTH_LONG).show()
                    // Runs before the inputs are cleared. Only amount, note and image are reset,
                    // so start point, end point and price, possibly just filled from OCR, stay in
                    // the form.
                    fillOcrFields(json, ocrText)
                    binding.inputAmount.text.clear()
                    binding.inputNote.text.clear()
                    pendingImageBase64 = null
                    binding.imgPreview.setImageDrawable(null)
                    loadLists()
                }
            }
            override fun onError(message: String) {
                runOnUiThread {
                    binding.btnUpload.isEnabled = true
                    Toast.makeText(this@ExpenseActivity, "上传失败：$message", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Each of start point, end point and price is filled from the first source that has it. The
     * order is the top-level response fields, then the nested ocr_data object, then a regex scan
     * of the raw OCR text. Form fields are only ever overwritten with non-empty values, and a
     * value found nowhere leaves the input as it was.
     */
    private fun fillOcrFields(json: JSONObject, ocrText: String) {
        var startPoint = json.text("start_point")
        var endPoint = json.text("end_point")
        var price = json.text("price")
        // If the string read of price gives nothing while a non-null price key exists, the numeric
        // read is tried. NaN counts as no value.
        if (price.isEmpty() && json.has("price") && !json.isNull("price")) {
            val p = json.optDouble("price", Double.NaN)
            price = if (p.isNaN()) "" else p.toString()
        }

        if (startPoint.isEmpty() || endPoint.isEmpty() || price.isEmpty()) {
            val ocrData = json.optJSONObject("ocr_data")
            if (ocrData != null) {
                if (startPoint.isEmpty()) startPoint = ocrData.text("start_point")
                if (endPoint.isEmpty()) endPoint = ocrData.text("end_point")
                if (price.isEmpty()) {
                    price = ocrData.text("price")
                    if (price.isEmpty() && ocrData.has("price") && !ocrData.isNull("price")) {
                        val p = ocrData.optDouble("price", Double.NaN)
                        price = if (p.isNaN()) "" else p.toString()
                    }
                }
            }
        }

        if (startPoint.isEmpty() || endPoint.isEmpty() || price.isEmpty()) {
            // Each pattern matches a label, an optional half- or full-width colon and optional
            // spaces, then takes group 2. For places, group 2 runs up to the next whitespace or
            // listed punctuation. For price it is a number with optional decimals after an
            // optional currency sign, so "¥23.5" gives 23.5, which the next upload can parse.
            val startRegex = Regex("(上车点|上车|起点)[:：]?\\s*([^\\s，。,;；]+)")
            val endRegex = Regex("(下车点|下车|终点)[:：]?\\s*([^\\s，。,;；]+)")
            val priceRegex = Regex("(价格|金额|费用|车费)[:：]?\\s*[¥￥]?(\\d+(?:\\.\\d+)?)")
            val startMatch = startRegex.find(ocrText)
            val endMatch = endRegex.find(ocrText)
            val priceMatch = priceRegex.find(ocrText)
            if (startPoint.isEmpty()) startPoint = startMatch?.groupValues?.get(2)?.trim().orEmpty()
            if (endPoint.isEmpty()) endPoint = endMatch?.groupValues?.get(2)?.trim().orEmpty()
            if (price.isEmpty()) price = priceMatch?.groupValues?.get(2)?.trim().orEmpty()
        }

        if (startPoint.isNotEmpty()) binding.inputStartPoint.setText(startPoint)
        if (endPoint.isNotEmpty()) binding.inputEndPoint.setText(endPoint)
        if (price.isNotEmpty()) binding.inputExpPrice.setText(price)
    }

    /** Reads a string field; a JSON null reads as empty, not as the word null. */
    private fun JSONObject.text(key: String): String = if (isNull(key)) "" else optString(key, "")

    private fun loadLists() {
        // Unlike the other actions, this returns silently when logged out instead of redirecting,
        // so onCreate does not push the login screen by itself.
        if (!AuthManager.isLoggedIn(this)) return
        val m = currentMonth.toString()
        // The pending and settled requests are independent and may finish in either order. Each
        // one touches only its own list, adapter and total.
        ApiClient.expenseList(m, "pending", this, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                // The response array is looked up under several possible keys in turn. If none is
                // present, an empty array is used, which shows an empty list with a zero total.
                val arr = json.optJSONArray("items") ?: json.optJSONArray("records")
                    ?: json.optJSONArray("data") ?: json.optJSONArray("expenses")
                    ?: JSONArray()
                pendingList = ApiClient.parseExpenses(arr)
                runOnUiThread {
                    binding.lvPending.adapter = ExpenseListAdapter(this@ExpenseActivity, pendingList, true)
                    val total = pendingList.sumOf { it.amount }
                    // For example, amounts 12.5 and 30 show as 42.50 with a count of 2.
                    binding.txtPendingTotal.text = String.format("待报销 ¥%.2f（%d 笔）", total, pendingList.size)
                }
            }
            override fun onError(message: String) {
                runOnUiThread { Toast.makeText(this@ExpenseActivity, "加载失败：$message", Toast.LENGTH_SHORT).show() }
            }
        })
        ApiClient.expenseList(m, "settled", this, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                val arr = json.optJSONArray("items") ?: json.optJSONArray("records")
                    ?: json.optJSONArray("data") ?: json.optJSONArray("expenses")
                    ?: JSONArray()
                settledList = ApiClient.parseExpenses(arr)
                runOnUiThread {
                    binding.lvSettled.adapter = ExpenseListAdapter(this@ExpenseActivity, settledList, false)
                    val total = settledList.sumOf { it.amount }
                    binding.txtSettledTotal.text = String.format("已报销 ¥%.2f（%d 笔）", total, settledList.size)
                }
            }
            override fun onError(message: String) {
                runOnUiThread { Toast.makeText(this@ExpenseActivity, "加载失败：$message", Toast.LENGTH_SHORT).show() }
            }
        })
    }

    /**
     * Settles the month shown on screen and stamps it with today's date, not the selected expense
     * date. Both lists are then reloaded, so settled items move tabs.
     */
    private fun settleMonth() {
        if (!requireLogin()) return
        val m = currentMonth.toString()
        val settleDate = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        ApiClient.expenseSettleMonth(m, settleDate, this, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                runOnUiThread {
                    Toast.makeText(this@ExpenseActivity, "本月已结算", Toast.LENGTH_SHORT).show()
                    loadLists()
                }
            }
            override fun onError(message: String) {
                runOnUiThread { Toast.makeText(this@ExpenseActivity, "结算失败：$message", Toast.LENGTH_SHORT).show() }
            }
        })
    }

    private fun deleteExpense(id: Long) {
        ApiClient.expenseDelete(id, this, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                runOnUiThread {
                    Toast.makeText(this@ExpenseActivity, "已删除", Toast.LENGTH_SHORT).show()
                    loadLists()
                }
            }
            override fun onError(message: String) {
                runOnUiThread { Toast.makeText(this@ExpenseActivity, "删除失败：$message", Toast.LENGTH_SHORT).show() }
            }
        })
    }

    /**
     * Optional lines appear only when their field is non-empty or non-null. Any status other than
     * "settled" is labelled as pending.
     */
    private fun showDetail(e: ExpenseRecord) {
        val sb = StringBuilder()
        sb.append("日期：${e.date}\n")
            .append(String.format("金额：¥%.2f", e.amount))
        if (e.startPoint.isNotEmpty()) sb.append("\n上车点：${e.startPoint}")
        if (e.endPoint.isNotEmpty()) sb.append("\n下车点：${e.endPoint}")
        if (e.price != null) sb.append("\n价格：¥${e.price}")
        if (e.note.isNotEmpty()) sb.append("\n备注：${e.note}")
        if (e.ocrText.isNotEmpty()) sb.append("\nOCR：${e.ocrText}")
        sb.append("\n状态：${if (e.status == "settled") "已报销" else "待报销"}")

        val view = layoutInflater.inflate(R.layout.dialog_expense_detail, null)
        val imgView = view.findViewById<ImageView>(R.id.imgExpense)
        // An image is shown only when there is a path. Otherwise the view is hidden so the dialog
        // does not reserve empty space.
        if (e.imagePath.isNotEmpty()) {
            loadRemoteImage(e.imagePath, imgView)
        } else {
            imgView.visibility = View.GONE
        }

        AlertDialog.Builder(this)
            .setTitle("报销明细")
            .setMessage(sb.toString())
            .setView(view)
            .setPositiveButton(if (e.status == "pending") "删除" else "关闭") { _,  _->
                if (e.status == "pending") deleteExpense(e.id)
            }
            .setNegativeButton("关闭", null)
            .show()
    }

    private fun loadRemoteImage(imagePath: String, imageView: ImageView) {
        // A path not starting with "http" is treated as server-relative and prefixed with the
        // server base address.
        val url = if (imagePath.startsWith("http")) imagePath else "https://www.expense-server.example$imagePath"
        // The blocking OkHttp call runs on a plain background thread, and only the bitmap
        // assignment goes back to the UI thread. Network or decode errors are swallowed by
        // runCatching, leaving the image view as it was.
        Thread {
            runCatching {
                val request = Request.Builder().url(url).build()
                http.newCall(request).execute().use { res ->
                    val stream = res.body?.byteStream() ?: return@use
                    val bmp = BitmapFactory.decodeStream(stream)
                    runOnUiThread {
                        imageView.setImageBitmap(bmp)
                        imageView.visibility = View.VISIBLE
                    }
                }
            }
        }.start()
    }

    /**
     * Inner class so a row tap can call the activity's showDetail. The pending flag chooses the
     * status wording, and the settle date, when present, is appended in both modes.
     */
    private inner class ExpenseListAdapter(
        private val context: Context,
        private val items: List<ExpenseRecord>,
        private val pending: Boolean
    ) : BaseAdapter() {
        override fun getCount() = items.size
        override fun getItem(pos: Int) = items[pos]
        /**
         * Positions double as IDs; a new adapter is built on every reload, so IDs need not stay
         * stable across loads.
         */
        override fun getItemId(pos: Int) = pos.toLong()

        override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses the recycled row when one is given and inflates a new one otherwise. Every
            // field is rewritten below, so no values from a previous item remain.
            val view = convertView ?: LayoutInflater.from(context)
                .inflate(R.layout.item_expense, parent, false)
            val e = items[pos]
            view.findViewById<TextView>(R.id.txtDate).text = e.date
            view.findViewById<TextView>(R.id.txtAmount).text = String.format("¥%.2f", e.amount)
            view.findViewById<TextView>(R.id.txtNote).apply {
                text = if (e.note.isNotEmpty()) e.note else "无备注"
                // Empty notes are hidden rather than showing the placeholder text.
                visibility = if (e.note.isNotEmpty()) View.VISIBLE else View.GONE
            }
            view.findViewById<TextView>(R.id.txtStatus).text =
                if (pending) "待报销${if (e.settleDate.isNotEmpty()) " · 已结 ${e.settleDate}" else ""}"
                else "已报销${if (e.settleDate.isNotEmpty()) " · ${e.settleDate}" else ""}"
            // The listener is reset on each bind, so a reused row opens the detail for its current
            // item.
            view.setOnClickListener { showDetail(e) }
            return view
        }
    }
}
