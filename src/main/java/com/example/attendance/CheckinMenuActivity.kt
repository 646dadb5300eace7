/*
 * Shows the check-in menu and sends each action button to its own screen or sheet. It reads the
 * profile from `DbHelper` once, when the activity is created. Every button except Back first
 * checks that this profile exists and has a non-empty name. If it doesn't, the button shows a
 * short toast and does nothing else. The duty and overtime buttons start `CheckinActivity` with a
 * mode string and today's date. The replace and leave buttons open `ShiftSheet` with different
 * entry modes, and the swap button opens `SwapActivity`.
 */
package com.example.attendance

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.attendance.data.DbHelper
import com.example.attendance.ui.ShiftSheet

import java.time.LocalDate

class CheckinMenuActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkin_menu)

        // The helper and profile are captured by every listener below. A profile saved after this
        // screen opened is not seen until the activity is recreated.
        val helper = DbHelper(applicationContext)
        val profile = helper.getProfile()

        // 值班签到
        findViewById<View>(R.id.btnMenuDuty).setOnClickListener {
            // The same guard is repeated in each action listener, so a new button needs its own
            // copy to keep the rule.
            if (profile == null || profile.name.isEmpty()) {
                Toast.makeText(this, R.string.settings_need, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // `LocalDate.toString()` gives the ISO `yyyy-MM-dd` form, which is passed on as a
            // string here.
            val today = LocalDate.now().toString()
            CheckinActivity.start(this, CheckinActivity.MODE_NORMAL, today)
        }

        // 加班签到
        findViewById<View>(R.id.btnMenuOvertime).setOnClickListener {
            if (profile == null || profile.name.isEmpty()) {
                Toast.makeText(this, R.string.settings_need, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val today = LocalDate.now().toString()
            CheckinActivity.start(this, CheckinActivity.MODE_OVERTIME, today)
        }

        // 替班
        findViewById<View>(R.id.btnMenuReplace).setOnClickListener {
            if (profile == null || profile.name.isEmpty()) {
                Toast.makeText(this, R.string.settings_need, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val today = LocalDate.now()
            // Passes today's `LocalDate` object, a no-op callback and the replace entry mode.
            ShiftSheet.show(this, today, helper, profile, {}, ShiftSheet.ENTRY_REPLACE)
        }

        // 换班
        findViewById<View>(R.id.btnMenuSwap).setOnClickListener {
            if (profile == null || profile.name.isEmpty()) {
                Toast.makeText(this, R.string.settings_need, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            startActivity(Intent(this, SwapActivity::class.java))
        }

        // 请假
        findViewById<View>(R.id.btnMenuLeave).setOnClickListener {
            if (profile == null || profile.name.isEmpty()) {
                Toast.makeText(this, R.string.settings_need, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val today = LocalDate.now()
            // Uses the same call as the replace button, but in the leave entry mode.
            ShiftSheet.show(this, today, helper, profile, {}, ShiftSheet.ENTRY_LEAVE)
        }

        // 返回
        findViewById<View>(R.id.btnMenuBack).setOnClickListener {
            // Closes this screen and returns to whatever started it.
            finish()
        }
    }
}
