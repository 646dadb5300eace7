/*
 * Runs DebtActivity from its launcher entry. It adds three debts across two debtors, settles one
 * record, deletes another, settles the rest, then checks the settled tab. Rows are read by
 * rendering each adapter view as a TextView. Every action is followed by a wait on the list's
 * expected contents, because reloads reply asynchronously.
 */
package com.example.attendance

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class DebtTest {

    /**
     * Renders each adapter position as a TextView and takes its text. This gives an empty list
     * while the adapter is still null.
     */
    private fun rows(lv: ListView) = (0 until (lv.adapter?.count ?: 0)).map { (lv.adapter.getView(it, null, lv) as TextView).text.toString() }

    @Test
    fun debtLauncherEntryAddsGroupsSettlesAndDeletesDebts() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() requires exactly one launcher activity to be DebtActivity, and the screen is
        // then opened through that entry.
        val entry = app.packageManager.queryIntentActivities(launcher, 0).single { it.activityInfo.name == DebtActivity::class.java.name }
        TestKit.signUp(app)
        val act = Robolectric.buildActivity(DebtActivity::class.java, Intent(launcher).setClassName(app, entry.activityInfo.name)).setup().get()

        val day = LocalDate.now().minusDays(3)
        // A date three days back, picked through the date button, becomes the date of every debt
        // added below. The settled rows show it later.
        TestKit.pickDate(act.findViewById(R.id.btnPickDate), day)
        assertEquals(day.toString(), ExpenseKit.text(act, R.id.txtDebtDate))
        val debtor = act.findViewById<EditText>(R.id.inputDebtor)
        val pending = act.findViewById<ListView>(R.id.lvPending)
        // each step waits for its own reload, so no earlier reply can land on the list afterwards
        TestKit.waitFor("first load") { pending.adapter != null }
        // Each triple is a debtor, an amount and the grouped rows expected after the add. The same
        // name added twice becomes one group of 2 records totalling 10 + 20 = 30.00.
        for ((who, amount, grouped) in listOf(
            Triple("张%三", "10", listOf("张%三    未结 1 笔  ¥10.00")),
            Triple("李四", "5", listOf("李四    未结 1 笔  ¥5.00", "张%三    未结 1 笔  ¥10.00")),
            Triple("张%三", "20", listOf("张%三    未结 2 笔  ¥30.00", "李四    未结 1 笔  ¥5.00")))) {
            debtor.setText(who)
            act.findViewById<EditText>(R.id.inputAmount).setText(amount)
            act.findViewById<EditText>(R.id.inputExpDate).setText("2030-01-31")
            act.findViewById<EditText>(R.id.inputNote).setText("饭钱")
            act.findViewById<View>(R.id.btnAddDebt).performClick()
            // The debtor field clearing marks the add as done. Rows are sorted before comparing
            // because the group order is not what this step checks.
            TestKit.waitFor("add $who") { debtor.text.isEmpty() && rows(pending).sorted() == grouped.sorted() }
        }

        // one record of 张%三 (a percent sign in the name is plain text): settle it
        pending.adapter.getView(0, null, pending).performClick()
        // Clicking the group opens a dialog listing its records, one item per record with its date
        // and amount.
        val group = ShadowAlertDialog.getLatestAlertDialog()
        val items = shadowOf(group).items.map { it.toString() }
        assertEquals(listOf("$day ¥10.00  结算", "$day ¥20.00  结算"), items.sorted())
        // Picking the 10.00 item and confirming with the positive button settles only that record,
        // leaving that debtor with 1 record of 20.00.
        shadowOf(group).clickOnItem(items.indexOf("$day ¥10.00  结算"))
        ShadowLooper.idleMainLooper()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestKit.waitFor("settled one") { rows(pending) == listOf("张%三    未结 1 笔  ¥20.00", "李四    未结 1 笔  ¥5.00") }
        // 李四's only record: delete it
        pending.adapter.getView(1, null, pending).performClick()
        // The group's single record is picked, and the negative button of the next dialog deletes
        // it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        ShadowLooper.idleMainLooper()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        TestKit.waitFor("deleted") { rows(pending) == listOf("张%三    未结 1 笔  ¥20.00") }
        // the rest of 张%三: settle all
        pending.adapter.getView(0, null, pending).performClick()
        // This time the group's dialog is confirmed without picking an item, which settles every
        // remaining record in it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestKit.waitFor("all settled") { pending.adapter.count == 0 }

        // The settled tab hides the pending list and loads its own list.
        act.findViewById<View>(R.id.btnTabSettled).performClick()
        val settled = act.findViewById<ListView>(R.id.lvSettled)
        assertEquals(View.GONE, pending.visibility)
        val today = LocalDate.now()
        TestKit.waitFor("settled tab") { rows(settled).size == 2 }
        // Each settled row shows the debtor, the debt date, the amount and today as its settle
        // date.
        assertEquals(listOf("张%三  $day  ¥10.00  已结 $today", "张%三  $day  ¥20.00  已结 $today"), rows(settled).sorted())
        assertTrue(settled.visibility == View.VISIBLE)
    }
}
