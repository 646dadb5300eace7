/*
 * Shows either a login prompt or the signed-in user's card, security rows and logout button,
 * depending on AuthManager's login state, and fills that card from AuthManager and the profile
 * stored through DbHelper. onViewCreated wires every row to a dialog or to navigation and then
 * calls refresh, and onResume calls refresh again so state changed on other screens shows when the
 * user returns. The password and phone dialogs check input locally, then pass it to ApiClient with
 * a callback that toasts the result. Account deletion and logout clear AuthManager and then call
 * refresh, so the layout falls back to the logged-out state.
 */
package com.example.attendance.ui

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.example.attendance.BuildConfig
import com.example.attendance.LoginActivity
import com.example.attendance.MainActivity
import com.example.attendance.R
import com.example.attendance.data.DbHelper
import com.example.attendance.logic.ApiClient
import com.example.attendance.logic.AuthManager
import org.json.JSONObject

class ProfileFragment : Fragment() {

    /**
     * Inflates with attachToRoot false; the container is passed only so the layout's parameters
     * resolve, and the fragment manager attaches the view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 登录按钮
        view.findViewById<View>(R.id.btnLogin).setOnClickListener {
            // The login screen is started from this fragment's context; any login made there is
            // picked up by the refresh in onResume.
            LoginActivity.start(requireContext())
        }
        // 完善信息 -> 跳转设置
        view.findViewById<View>(R.id.btnCompleteInfo).setOnClickListener { goSettings() }
        // The completion button and the info row both route to the same settings navigation.
        view.findViewById<View>(R.id.profileInfoRow).setOnClickListener { goSettings() }
        // 更改密码
        view.findViewById<View>(R.id.rowChangePwd).setOnClickListener { showChangePasswordDialog() }
        // 绑定手机
        view.findViewById<View>(R.id.rowBindPhone).setOnClickListener { showBindPhoneDialog() }
        // 设备管理（当前在线）
        view.findViewById<View>(R.id.rowDevice).setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.profile_device_manage)
                .setMessage(R.string.profile_device_online)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
        // 删除账号
        view.findViewById<View>(R.id.rowDeleteAccount).setOnClickListener { showDeleteConfirmDialog() }
        // 联系作者
        view.findViewById<View>(R.id.rowContactAuthor).setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.profile_contact_author)
                .setMessage(R.string.profile_contact_author_desc)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
        // 退出登录
        view.findViewById<View>(R.id.btnLogout).setOnClickListener { showLogoutConfirm() }

        // Formats the version label by inserting the version name into the profile_version string
        // template.
        view.findViewById<TextView>(R.id.tvVersion).text = getString(R.string.profile_version, BuildConfig.VERSION_NAME)
        // The first refresh runs here because the view now exists; before this point refresh would
        // return early.
        refresh()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads login and profile state each time the fragment returns to the foreground.
        refresh()
    }

    /**
     * Does nothing if the fragment is hosted by an activity other than MainActivity, because the
     * safe cast yields null.
     */
    private fun goSettings() {
        (activity as? MainActivity)?.goToSettings()
    }

    fun refresh() {
        // view is null before onCreateView and after onDestroyView, so refresh silently does
        // nothing then; this matters because the method is public and is also called from dialog
        // and API callbacks.
        val root = view ?: return
        val ctx = requireContext()
        val loggedIn = AuthManager.isLoggedIn(ctx)

        // The login card and the three signed-in sections are always toggled as opposites, so
        // exactly one group is visible.
        root.findViewById<View>(R.id.loginCard).visibility = if (loggedIn) View.GONE else View.VISIBLE
        root.findViewById<View>(R.id.userCard).visibility = if (loggedIn) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.securitySection).visibility = if (loggedIn) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.btnLogout).visibility = if (loggedIn) View.VISIBLE else View.GONE

        // Logged-out users stop here, so the hidden user card keeps whatever text it last held.
        if (!loggedIn) return

        // Only an empty name falls back to the default label; a whitespace-only name is kept,
        // since ifEmpty checks length alone.
        val name = AuthManager.name(ctx).ifEmpty { "用户" }
        // The avatar shows the first character of the name, for example "A" for "Alice".
        root.findViewById<TextView>(R.id.avatarText).text = name.take(1)
        root.findViewById<TextView>(R.id.tvUserName).text = name
        root.findViewById<TextView>(R.id.tvUserPhone).text = AuthManager.phone(ctx)

        val profile = DbHelper(ctx).getProfile()
        // The profile counts as incomplete when no row exists or when any of name, fixed station
        // or start date is blank; shiftType is not checked.
        val incomplete = profile == null ||
            profile.name.isBlank() ||
            profile.fixedStation.isBlank() ||
            profile.startDate.isBlank()

        root.findViewById<View>(R.id.incompleteBanner).visibility =
            if (incomplete) View.VISIBLE else View.GONE

        // Parts are joined by two spaces. For example, name "Li", a blank station, shiftType "A"
        // and a blank start date give "Li", then the station placeholder, then "A班", with no " ·
        // date" suffix.
        val summary = if (profile != null) {
            listOfNotNull(
                profile.name.ifBlank { "未填写姓名" },
                profile.fixedStation.ifBlank { "未选择站点" },
                "${profile.shiftType}班${if (profile.startDate.isNotBlank()) " · ${profile.startDate}" else ""}",
            ).joinToString("  ")
        } else {
            "尚未完善，点击进入设置"
        }
        root.findViewById<TextView>(R.id.tvProfileSummary).text = summary
    }

    // ── 更改密码弹窗 ────────────────────────────────────────────

    private fun showChangePasswordDialog() {
        // createInputLayout returns its EditTexts in argument order, so inputs[0] is the old
        // password and inputs[1] the new one.
        val (layout, inputs) = createInputLayout(
            R.string.profile_dialog_old_pwd to false,
            R.string.profile_dialog_new_pwd to false,
        )
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.profile_dialog_password_title)
            .setView(layout)
            .setNegativeButton(R.string.profile_dialog_cancel, null)
            .setPositiveButton(R.string.profile_dialog_confirm) { _, _ ->
                val oldPwd = inputs[0].text.toString().trim()
                val newPwd = inputs[1].text.toString().trim()
                // A new password shorter than 6 characters after trimming returns from the click
                // handler without calling the server; the dialog still closes, because the
                // positive button dismisses it after the listener runs.
                if (newPwd.length < 6) {
                    Toast.makeText(requireContext(), R.string.profile_dialog_new_pwd, Toast.LENGTH_SHORT).show(); return@setPositiveButton
                }
                // The old password gets no local check, so only the server decides whether it
                // matches; success just shows a toast and changes no local state. The context is
                // taken now, as the reply may come after the fragment has left its activity.
                val ctx = requireContext()
                ApiClient.changePassword(
                    oldPwd, newPwd, ctx,
                    object : ApiClient.ApiCallback {
                        override fun onSuccess(json: JSONObject) {
                            Toast.makeText(ctx, R.string.profile_change_pwd_ok, Toast.LENGTH_SHORT).show()
                        }
                        override fun onError(message: String) {
                            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
                        }
                    },
                )
            }
            .show()
    }

    // ── 绑定手机弹窗 ────────────────────────────────────────────

    private fun showBindPhoneDialog() {
        val et = EditText(requireContext()).apply {
            hint = getString(R.string.profile_dialog_new_phone)
            inputType = InputType.TYPE_CLASS_PHONE
        }
        // apply makes the LinearLayout the receiver, so this inside the block is the layout passed
        // to setView; its padding is in raw pixels, unlike the dp-converted padding in
        // createInputLayout.
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
            addView(et)
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.profile_dialog_bind_title)
                .setView(this)
                .setNegativeButton(R.string.profile_dialog_cancel, null)
                .setPositiveButton(R.string.profile_dialog_confirm) { _, _ ->
                    val phone = et.text.toString().trim()
                    // Accepts exactly 11 digits beginning with 1 once surrounding spaces are
                    // trimmed; "12345" or a number with a country prefix is rejected before any
                    // request.
                    if (!phone.matches(Regex("^1\\d{10}$"))) {
                        Toast.makeText(requireContext(), R.string.profile_dialog_new_phone, Toast.LENGTH_SHORT).show(); return@setPositiveButton
                    }
                    val ctx = requireContext() // the reply may come after the fragment has left
                    ApiClient.bindPhone(
                        phone, ctx,
                        object : ApiClient.ApiCallback {
                            override fun onSuccess(json: JSONObject) {
                                Toast.makeText(ctx, R.string.profile_bind_ok, Toast.LENGTH_SHORT).show()
                            }
                            override fun onError(message: String) {
                                Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
                            }
                        },
                    )
                }
                .show()
        }
    }

    // ── 删除账号弹窗 ────────────────────────────────────────────

    private fun showDeleteConfirmDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.profile_delete_confirm_title)
            .setMessage(R.string.profile_delete_confirm_msg)
            .setNegativeButton(R.string.profile_dialog_cancel, null)
            .setPositiveButton(R.string.profile_dialog_confirm) { _, _ ->
                val ctx = requireContext() // the reply may come after the fragment has left
                ApiClient.deleteAccount(
                    ctx,
                    object : ApiClient.ApiCallback {
                        override fun onSuccess(json: JSONObject) {
                            // Auth state is cleared before refresh runs, so refresh sees a
                            // logged-out user and shows the login card.
                            AuthManager.clear(ctx)
                            Toast.makeText(ctx, R.string.profile_delete_ok, Toast.LENGTH_SHORT).show()
                            refresh()
                        }
                        override fun onError(message: String) {
                            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
                        }
                    },
                )
            }
            .show()
    }

    // ── 退出登录 ────────────────────────────────────────────────

    private fun showLogoutConfirm() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.profile_logout)
            .setMessage(R.string.profile_logout)
            .setNegativeButton(R.string.profile_dialog_cancel, null)
            .setPositiveButton(R.string.profile_dialog_confirm) { _, _ ->
                AuthManager.clear(requireContext())
                Toast.makeText(requireContext(), "已退出登录", Toast.LENGTH_SHORT).show()
                // Runs after AuthManager.clear, so the layout switches to the logged-out state
                // right away without leaving the screen.
                refresh()
            }
            .show()
    }

    // ── 工具方法 ────────────────────────────────────────────────

    private fun createInputLayout(
        vararg fields: Pair<Int, Boolean> // hintResId -> flag (not used; every field is masked)
    ): Pair<LinearLayout, List<EditText>> {
        val layout = LinearLayout(requireContext()).apply {
            // Padding here is in raw pixels, so it scales differently across screen densities than
            // the field padding below.
            orientation = LinearLayout.VERTICAL; setPadding(48, 24, 48, 0)
        }
        // Each EditText adds itself to the layout inside apply, so the on-screen order and the
        // returned list both follow the order of fields.
        val views = fields.map { (hintRes, _) ->
            EditText(requireContext()).apply {
                hint = getString(hintRes)
                // The password variation masks the typed characters in every field this helper
                // builds.
                inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_PASSWORD
                setPadding(0, dp(8), 0, dp(8))
                layout.addView(this)
            }
        }
        return layout to views
    }

    /**
     * Converts dp to pixels, truncating toward zero; for example, 8 at density 2.75 gives 22.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()
}
