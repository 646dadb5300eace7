/*
 * Lets a logged-in user pick a date, a shift and a partner name, send a swap request to the
 * server, and see the swap records the server returns. onCreate wires up the date picker, the
 * shift spinner and the send button, then loads the records. A successful send clears the partner
 * field and reloads the list. Each row shows the date with its weekday, a colored shift badge, who
 * swapped with whom relative to the logged-in name, a status badge, and whether the local database
 * holds a check-in for that date.
 */
package com.example.attendance

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.example.attendance.data.DbHelper
import com.example.attendance.data.SwapRecord
import com.example.attendance.databinding.ActivitySwapBinding
import com.example.attendance.logic.ApiClient
import com.example.attendance.logic.AuthManager
import com.example.attendance.logic.ShiftColors
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.json.JSONArray
import org.json.JSONObject

class SwapActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySwapBinding
    private val db by lazy { DbHelper(this) }
    /**
     * Defaults to today. Only the picker changes it, and it feeds both the label and the request
     * date.
     */
    private var selectedDate: LocalDate = LocalDate.now()

    /**
     * Order matters: spinner position i sends swapShifts[i], so reordering this array changes what
     * each displayed label sends. Codes missing from swapShiftNames appear as the raw code.
     */
    private val swapShifts = arrayOf("early1","early2","late1","late2","early","late","full")
    private val swapShiftNames = mapOf(
        "early1" to "早一", "early2" to "早二",
        "late1" to "晚一", "late2" to "晚二",
        "early" to "早班", "late" to "晚班", "full" to "通班"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySwapBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }

        binding.btnPickDate.setOnClickListener {
            // DatePickerDialog months are zero-based and LocalDate months are 1-based, hence m + 1
            // here and monthValue - 1 for the initial value. For example, picking March gives m =
            // 2 and LocalDate month 3.
            DatePickerDialog(this, { _, y, m, d ->
                selectedDate = LocalDate.of(y, m + 1, d)
                refreshDateLabel()
            }, selectedDate.year, selectedDate.monthValue - 1, selectedDate.dayOfMonth).show()
        }

        // Sets the label before any pick so that today's date shows when the screen opens.
        refreshDateLabel()

        binding.spinnerShift.adapter = ArrayAdapter(
            this, R.layout.spinner_item_dark,
            swapShifts.map { swapShiftNames[it] ?: it }
        ).apply { setDropDownViewResource(R.layout.spinner_dropdown_dark) }

        binding.btnSendSwap.setOnClickListener { sendSwap() }
        // txtEmpty shows whenever the adapter has no rows, and also when no adapter has been set
        // yet, as when the user is logged out.
        binding.lvRecords.emptyView = binding.txtEmpty
        loadRecords()
    }

    private fun refreshDateLabel() {
        val wd = weekdayName(selectedDate)
        binding.txtSwapDate.text = "${selectedDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))}  $wd"
    }

    /**
     * dayOfWeek.value runs from 1 (Monday) to 7 (Sunday), so subtracting 1 indexes the seven
     * names. For example, a Sunday gives index 6.
     */
    private fun weekdayName(date: LocalDate) = arrayOf("周一","周二","周三","周四","周五","周六","周日")[date.dayOfWeek.value - 1]

    /**
     * Returns false after opening LoginActivity, so callers must stop when it returns false.
     */
    private fun requireLogin(): Boolean {
        if (!AuthManager.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, LoginActivity::class.java))
            return false
        }
        return true
    }

    private fun sendSwap() {
        if (!requireLogin()) return
        val shift = swapShifts[binding.spinnerShift.selectedItemPosition]
        val partnerName = binding.inputPartner.text.toString().trim()
        if (partnerName.isEmpty()) {
            Toast.makeText(this, "请输入对方姓名", Toast.LENGTH_SHORT).show()
            return
        }
        val dateStr = selectedDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        // Both callbacks go through runOnUiThread before they touch views or show toasts,
        // whichever thread ApiClient calls back on.
        ApiClient.swapRequest(dateStr, shift, partnerName, this, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                runOnUiThread {
                    Toast.makeText(this@SwapActivity, "换班已保存并生效", Toast.LENGTH_SHORT).show()
                    binding.inputPartner.text.clear()
                    // Reloads so the new swap appears in the list.
                    loadRecords()
                }
            }
            override fun onError(message: String) {
                runOnUiThread { Toast.makeText(this@SwapActivity, "发起失败：$message", Toast.LENGTH_LONG).show() }
            }
        })
    }

    private fun loadRecords() {
        // Returns silently when logged out, and the list keeps whatever adapter it already had.
        if (!AuthManager.isLoggedIn(this)) return
        ApiClient.swapList(this, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                // Accepts the array under any of four keys, checked in this order. If none is
                // present, the empty array yields an empty list rather than an error.
                val arr = json.optJSONArray("records")
                    ?: json.optJSONArray("data")
                    ?: json.optJSONArray("swaps")
                    ?: json.optJSONArray("items")
                    ?: JSONArray()
                val swaps = ApiClient.parseSwaps(arr)
                runOnUiThread {
                    // A missing name reads as empty, which the adapter displays as 我.
                    val myName = AuthManager.name(this@SwapActivity)
                    // Builds a fresh adapter on every load. The lambda queries the local DbHelper
                    // with the date string exactly as the server sent it.
                    binding.lvRecords.adapter = SwapListAdapter(this@SwapActivity, swaps, myName) { date ->
                        db.getRecord(date) != null
                    }
                }
            }
            override fun onError(message: String) {
                runOnUiThread { Toast.makeText(this@SwapActivity, "记录加载失败：$message", Toast.LENGTH_SHORT).show() }
            }
        })
    }

    /**
     * myName is compared exactly against each record's fromName and toName. hasCheckin answers per
     * date string.
     */
    private class SwapListAdapter(
        private val context: Context,
        private val items: List<SwapRecord>,
        private val myName: String,
        private val hasCheckin: (String) -> Boolean
    ) : BaseAdapter() {
        private val shiftNames = mapOf(
            "early1" to "早一", "early2" to "早二",
            "late1" to "晚一", "late2" to "晚二",
            "early" to "早班", "late" to "晚班", "full" to "通班"
        )
        /**
         * pending and accepted show the same label. Statuses not in this map show as the raw
         * string.
         */
        private val statusNames = mapOf(
            "pending" to "已生效", "accepted" to "已生效", "rejected" to "已拒绝"
        )

        /**
         * Caches the row's views in view.tag so that recycled rows skip findViewById.
         */
        private class Holder(view: View) {
            val txtDate: TextView = view.findViewById(R.id.txtSwapDate)
            val txtShiftBadge: TextView = view.findViewById(R.id.txtSwapShiftBadge)
            val txtParties: TextView = view.findViewById(R.id.txtSwapParties)
            val txtStatusBadge: TextView = view.findViewById(R.id.txtSwapStatusBadge)
            val txtCheckin: TextView = view.findViewById(R.id.txtSwapCheckin)
        }

        override fun getCount() = items.size
        override fun getItem(pos: Int) = items[pos]
        override fun getItemId(pos: Int) = pos.toLong()

        override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
            val view: View; val holder: Holder
            // A recycled convertView carries the Holder set in this branch, which is why the cast
            // in the else branch holds.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_swap_record, parent, false)
                holder = Holder(view); view.tag = holder
            } else { view = convertView; holder = convertView.tag as Holder }

            val item = items[pos]
            val shiftLabel = shiftNames[item.shift] ?: item.shift
            val statusLabel = statusNames[item.status] ?: item.status

            var displayDate = item.date
            // If the date does not parse as ISO yyyy-MM-dd, the exception is swallowed and the raw
            // string is shown without a weekday.
            try {
                val d = LocalDate.parse(item.date)
                val wd = arrayOf("周一","周二","周三","周四","周五","周六","周日")[d.dayOfWeek.value-1]
                displayDate = d.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) + "  $wd"
            } catch (e: Exception) {}
            holder.txtDate.text = displayDate

            // The palette is looked up by the display label, not the shift code; for example
            // early1 is looked up as 早一.
            val (shiftBg, shiftFg) = ShiftColors.palette(context, shiftLabel, false)
            holder.txtShiftBadge.text = shiftLabel
            holder.txtShiftBadge.backgroundTintList = ColorStateList.valueOf(shiftBg)
            holder.txtShiftBadge.setTextColor(shiftFg)

            // With an empty myName, a row matches the first two branches only if fromName or
            // toName is also empty.
            val meStr = if (myName.isEmpty()) "我" else myName
            holder.txtParties.text = when {
                // fromName is checked first, so a record where both names equal myName takes the
                // first form.
                item.fromName == myName -> "$meStr → ${item.toName}（对方）"
                item.toName == myName -> "${item.fromName} → $meStr（对方换给我）"
                else -> "${item.fromName} → ${item.toName}"
            }

            // Only rejected gets the leave colors. Every other status, including unknown ones,
            // gets the full-shift colors. Each pair is built as foreground to background.
            val (swapFg, swapBg) = if (item.status == "rejected")
                ContextCompat.getColor(context, R.color.shift_leave_fg) to ContextCompat.getColor(context, R.color.shift_leave_bg)
            else
                ContextCompat.getColor(context, R.color.shift_full_fg) to ContextCompat.getColor(context, R.color.shift_full_bg)
            holder.txtStatusBadge.text = statusLabel
            holder.txtStatusBadge.backgroundTintList = ColorStateList.valueOf(swapBg)
            holder.txtStatusBadge.setTextColor(swapFg)

            // Runs each time getView is called, so every row scrolled into view repeats the
            // database lookup.
            val isChecked = hasCheckin(item.date)
            holder.txtCheckin.text = if (isChecked) "✓ 我已打卡" else "我未打卡"
            holder.txtCheckin.setTextColor(
                if (isChecked) ContextCompat.getColor(context, R.color.shift_full_fg)
                else ContextCompat.getColor(context, R.color.text_secondary)
            )
            return view
        }
    }
}
