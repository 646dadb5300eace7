/*
 * Lets a logged-in user record amounts owed by named people, view them as pending or settled, and
 * settle or delete them through ApiClient. onCreate wires up the date picker, the add button and
 * the two tabs, then loads the pending list. Every successful create, settle or delete reloads the
 * pending list from the server instead of editing local data. View work inside network callbacks
 * is always posted through runOnUiThread. Pending records are grouped by debtor, and tapping a
 * group opens dialogs that call settle or remove for each record.
 */
package com.example.attendance

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.attendance.data.DebtRecord
import com.example.attendance.databinding.ActivityDebtBinding
import com.example.attendance.logic.ApiClient
import com.example.attendance.logic.AuthManager
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.json.JSONArray
import org.json.JSONObject

class DebtActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDebtBinding
    /**
     * The record date used by addDebt; it starts as today and changes only through the picker.
     */
    private var selectedDate = LocalDate.now()
    /**
     * Both lists are replaced as a whole on every load, never edited in place.
     */
    private var pendingDebts: List<DebtRecord> = emptyList()
    private var settledDebts: List<DebtRecord> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDebtBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }

        // 日期选择
        binding.btnPickDate.setOnClickListener {
            // DatePickerDialog uses zero-based months, hence m + 1 here and monthValue - 1 below;
            // picking March gives m = 2, which is stored as month 3.
            DatePickerDialog(this, { _, y, m, d ->
                selectedDate = LocalDate.of(y, m + 1, d)
                binding.txtDebtDate.text = selectedDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            }, selectedDate.year, selectedDate.monthValue - 1, selectedDate.dayOfMonth).show()
        }

        // Shows the initial date before the user picks one.
        binding.txtDebtDate.text = selectedDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

        // 新增挂账
        binding.btnAddDebt.setOnClickListener { addDebt() }

        // Tab 切换
        binding.btnTabPending.setOnClickListener {
            // Tabs only swap visibility and refetch, so each tap shows server data again rather
            // than a cached list.
            binding.lvSettled.visibility = View.GONE
            binding.lvPending.visibility = View.VISIBLE
            loadPending()
        }
        binding.btnTabSettled.setOnClickListener {
            binding.lvPending.visibility = View.GONE
            binding.lvSettled.visibility = View.VISIBLE
            loadSettled()
        }

        // Only the pending list loads at start; the settled list is fetched the first time its tab
        // is tapped.
        loadPending()
    }

    /**
     * Returns false and opens LoginActivity when logged out. Only addDebt uses this; the loaders
     * just return silently instead.
     */
    private fun requireLogin(): Boolean {
        if (!AuthManager.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, LoginActivity::class.java))
            return false
        }
        return true
    }

    private fun addDebt() {
        if (!requireLogin()) return
        val debtor = binding.inputDebtor.text.toString().trim()
        val amount = binding.inputAmount.text.toString().trim().toDoubleOrNull()
        // The expected settle date is free text and is not validated. It may be empty, in which
        // case the detail dialog omits it.
        val expDate = binding.inputExpDate.text.toString().trim()
        val note = binding.inputNote.text.toString().trim()

        // The debtor must be non-empty and the amount strictly positive, so "0", "-5" and "abc"
        // are all refused.
        if (debtor.isEmpty() || amount == null || amount <= 0) {
            Toast.makeText(this, "请填写对象与有效金额", Toast.LENGTH_SHORT).show()
            return
        }

        val record = DebtRecord(
            debtorName = debtor,
            amount = amount,
            date = selectedDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
            expectedSettleDate = expDate,
            note = note
        )

        ApiClient.debtCreate(record, this, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                runOnUiThread {
                    Toast.makeText(this@DebtActivity, "挂账已记录", Toast.LENGTH_SHORT).show()
                    // The expected-date field and selectedDate are not cleared, so they carry over
                    // to the next entry.
                    binding.inputDebtor.text.clear()
                    binding.inputAmount.text.clear()
                    binding.inputNote.text.clear()
                    loadPending()
                }
            }
            override fun onError(message: String) {
                runOnUiThread {
                    Toast.makeText(this@DebtActivity, "记录失败：$message", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun loadPending() {
        if (!AuthManager.isLoggedIn(this)) return
        ApiClient.debtList("pending", this, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                // The array key is tried in order records, data, debts; if none is present the
                // list is empty, so the view shows no rows instead of failing.
                val arr = json.optJSONArray("records")
                    ?: json.optJSONArray("data")
                    ?: json.optJSONArray("debts")
                    ?: JSONArray()
                // Parsing runs in the callback's thread; only the adapter assignment is posted to
                // the UI thread.
                pendingDebts = ApiClient.parseDebts(arr)
                runOnUiThread {
                    // A new adapter is set on each load, so its lazy grouping is always built from
                    // fresh data.
                    binding.lvPending.adapter = PendingAdapter(this@DebtActivity, pendingDebts)
                }
            }
            override fun onError(message: String) {
                runOnUiThread {
                    Toast.makeText(this@DebtActivity, "加载失败：$message", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    // ==================== 适配器 ====================

    // 按人分组显示
    inner class PendingAdapter(
        private val context: Context,
        val items: List<DebtRecord>
    ) : BaseAdapter() {
        /**
         * groupBy keeps names in order of first appearance and records in their original order; [A
         * 10, B 5, A 20] becomes [(A, [10, 20]), (B, [5])]. Names must match exactly to be
         * grouped.
         */
        private val merged by lazy { items.groupBy { it.debtorName }.map { it.key to it.value } }
        override fun getCount() = merged.size
        override fun getItem(pos: Int) = merged[pos]
        override fun getItemId(pos: Int) = pos.toLong()
        /**
         * Recycled rows keep their TextView in the tag, so findViewById runs only when a row is
         * first inflated.
         */
        override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: TextView
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
                holder = view.findViewById(android.R.id.text1)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as TextView
            }
            val (name, recs) = merged[pos]
            val total = recs.sumOf { it.amount }
            // For A with records 10 and 20, the row reads "A    未结 2 笔  ¥30.00".
            holder.text = "$name    未结 ${recs.size} 笔  ¥" + "%.2f".format(total)
            // The listener is reset on every bind so that a recycled row opens the group it now
            // shows.
            view.setOnClickListener {
                // 点击展示此人所有明细，逐条可操作
                showMergedDetail(name, recs)
            }
            return view
        }
    }

    private fun showMergedDetail(name: String, recs: List<DebtRecord>) {
        val lines = StringBuilder()
        recs.forEachIndexed { i, r ->
            lines.append("${i+1}. ${r.date}  ¥%.2f".format(r.amount))
            if (r.note.isNotEmpty()) lines.append("  ${r.note}")
            if (r.expectedSettleDate.isNotEmpty()) lines.append("  (拟结 ${r.expectedSettleDate})")
            lines.append("\n")
        }
        // One entry per record in recs order, so the dialog's which index picks the matching
        // record directly.
        val items = recs.map { r -> "${r.date} ¥%.2f  结算".format(r.amount) }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("$name 明细（点击执行操作）")
            .setItems(items) { _, which ->
                val r = recs[which]
                // The second dialog lets the user choose settle, delete or cancel for the single
                // record.
                AlertDialog.Builder(this)
                    .setTitle("${r.date} ¥%.2f".format(r.amount))
                    .setMessage("结算 or 删除？")
                    .setPositiveButton("结算") { _, _ -> settle(r.id) }
                    .setNegativeButton("删除") { _, _ -> remove(r.id) }
                    .setNeutralButton("取消", null)
                    .show()
            }
            .setPositiveButton("全部结算") { _, _ -> recs.forEach { settle(it.id) } }
            .setNegativeButton("关闭", null)
            .show()
    }

    /**
     * The settle date is always the device's current date, not selectedDate. Each success reloads
     * the pending list, so "全部结算" on n records sends n requests and triggers n toasts and n
     * reloads.
     */
    private fun settle(debtId: Long) {
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        ApiClient.debtSettle(debtId, today, this, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                runOnUiThread {
                    Toast.makeText(this@DebtActivity, "已结算", Toast.LENGTH_SHORT).show()
                    loadPending()
                }
            }
            override fun onError(message: String) {
                runOnUiThread {
                    Toast.makeText(this@DebtActivity, "结算失败：$message", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Deletion runs as soon as the dialog button is pressed, with no further prompt, then
     * refreshes the pending list.
     */
    private fun remove(debtId: Long) {
        ApiClient.debtDelete(debtId, this, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                runOnUiThread {
                    Toast.makeText(this@DebtActivity, "已删除", Toast.LENGTH_SHORT).show()
                    loadPending()
                }
            }
            override fun onError(message: String) {
                runOnUiThread {
                    Toast.makeText(this@DebtActivity, "删除失败：$message", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Same flow as loadPending with the "settled" filter, and it fills the settled list instead.
     */
    private fun loadSettled() {
        if (!AuthManager.isLoggedIn(this)) return
        ApiClient.debtList("settled", this, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                val arr = json.optJSONArray("records")
                    ?: json.optJSONArray("data")
                    ?: json.optJSONArray("debts")
                    ?: JSONArray()
                settledDebts = ApiClient.parseDebts(arr)
                runOnUiThread {
                    binding.lvSettled.adapter = SettledAdapter(this@DebtActivity, settledDebts)
                }
            }
            override fun onError(message: String) {
                runOnUiThread {
                    Toast.makeText(this@DebtActivity, "加载失败：$message", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Nested rather than inner, so it cannot reach the activity. It shows one ungrouped row per
     * record and sets no click handling.
     */
    private class SettledAdapter(
        private val context: Context,
        private val items: List<DebtRecord>
    ) : BaseAdapter() {
        override fun getCount() = items.size
        override fun getItem(pos: Int) = items[pos]
        override fun getItemId(pos: Int) = pos.toLong()
        override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: TextView
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
                holder = view.findViewById(android.R.id.text1)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as TextView
            }
            val item = items[pos]
            // The settle suffix is added only when settleDate is non-empty; an amount of 5 gives
            // "A  <date>  ¥5.00", followed by "  已结 <settleDate>" when that date is present.
            holder.text = "${item.debtorName}  ${item.date}  ¥" + "%.2f".format(item.amount) +
                    if (item.settleDate.isNotEmpty()) "  已结 ${item.settleDate}" else ""
            return view
        }
    }
}
