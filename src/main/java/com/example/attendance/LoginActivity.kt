/*
 * Provides a single screen that logs in to or registers a cloud-sync account. `isLoginMode`
 * decides which fields and buttons are visible, and `toggleMode` switches between the two layouts.
 * Each submit path checks its input locally, then disables its button before calling `ApiClient`.
 * On success it reads the token and user fields with fallbacks and stores them through
 * `AuthManager`. It then runs `SyncManager.syncAfterLogin` and closes the screen only after that
 * sync reports back. On error it re-enables the button and shows the server's message.
 */
package com.example.attendance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.example.attendance.databinding.ActivityLoginBinding
import com.example.attendance.logic.ApiClient
import com.example.attendance.logic.AuthManager
import com.example.attendance.logic.SyncManager
import com.example.attendance.logic.ThemeHelper

import org.json.JSONObject

/**
 * 登录页面 - 用于云端同步
 */
class LoginActivity : AppCompatActivity() {

    /**
     * The binding is assigned in `onCreate` before any listener is attached, so the handlers below
     * can use it safely.
     */
    lateinit var binding: ActivityLoginBinding
    /**
     * The screen starts in login mode, and `toggleMode` flips this flag and rewrites the title,
     * fields and buttons to match.
     */
    private var isLoginMode = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 应用主题
        val spec = ThemeHelper.current(this)
        // Colours the status bar with the theme's primary colour and makes the navigation bar
        // white. Light status-bar appearance means the system draws dark icons there.
        window.statusBarColor = spec.primary
        window.navigationBarColor = 0xFFFFFFFF.toInt()
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 适配状态栏
        val padTop = binding.root.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val sb = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            // Sets the top padding to the root's layout padding plus the system-bar top inset so
            // the content clears the status bar, however often insets are dispatched. Returning
            // `CONSUMED` stops the insets from reaching child views.
            view.setPadding(view.paddingLeft, padTop + sb, view.paddingRight, view.paddingBottom)
            WindowInsetsCompat.CONSUMED
        }

        binding.btnClose.setOnClickListener { finish() }

        binding.btnLogin.setOnClickListener { doLogin() }
        binding.btnRegister.setOnClickListener { doRegister() }
        binding.textToggleMode.setOnClickListener { toggleMode() }
    }

    private fun toggleMode() {
        isLoginMode = !isLoginMode
        if (isLoginMode) {
            binding.textTitle.text = "登录云端同步"
            // The name field is only needed for registration, so it is hidden in login mode.
            binding.inputNameLayout.visibility = View.GONE
            binding.btnLogin.visibility = View.VISIBLE
            binding.btnRegister.visibility = View.GONE
            binding.textToggleMode.text = "没有账号？去注册"
        } else {
            binding.textTitle.text = "注册新账号"
            binding.inputNameLayout.visibility = View.VISIBLE
            binding.btnLogin.visibility = View.GONE
            binding.btnRegister.visibility = View.VISIBLE
            binding.textToggleMode.text = "已有账号？去登录"
        }
    }

    /**
     * Login only checks that both fields are non-empty after trimming. The stricter phone and
     * password rules apply to registration alone.
     */
    private fun doLogin() {
        val phone = binding.inputPhone.text.toString().trim()
        val password = binding.inputPassword.text.toString().trim()

        if (phone.isEmpty()) { binding.inputPhone.error = "请输入手机号"; return }
        if (password.isEmpty()) { binding.inputPassword.error = "请输入密码"; return }

        // The button stays disabled for the whole request and sync, which blocks duplicate
        // submissions. Only `onError` or the sync completion turns it back on.
        binding.btnLogin.isEnabled = false
        ApiClient.login(phone, password, this, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                val token = json.optString("token", "")
                val user = json.optJSONObject("user")
                // If the response has no `user` object, the id falls back to 0, the phone to the
                // typed number and the name to an empty string.
                val userId = user?.optLong("id", 0L) ?: 0L
                val userPhone = user?.optString("phone", phone) ?: phone
                val userName = user?.optString("name", "") ?: ""

                // Credentials are stored before `syncAfterLogin` is called.
                AuthManager.saveLogin(this@LoginActivity, token, userId, userPhone, userName)
                Toast.makeText(this@LoginActivity, "登录成功", Toast.LENGTH_SHORT).show()

                // 登录成功后立即同步
                SyncManager.syncAfterLogin(this@LoginActivity) {
                    // `runOnUiThread` keeps the button change and `finish()` on the main thread,
                    // whatever thread the sync callback arrives on.
                    runOnUiThread {
                        binding.btnLogin.isEnabled = true
                        finish()
                    }
                }
            }

            override fun onError(message: String) {
                binding.btnLogin.isEnabled = true
                Toast.makeText(this@LoginActivity, message, Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun doRegister() {
        val phone = binding.inputPhone.text.toString().trim()
        val password = binding.inputPassword.text.toString().trim()
        val name = binding.inputName.text.toString().trim()

        // The phone must be a 1 followed by exactly ten digits. For example, "1" plus ten digits
        // passes, while a number starting with 2 or with twelve digits fails.
        if (!phone.matches(Regex("^1\\d{10}$"))) {
            binding.inputPhone.error = "手机号需为11位数字"
            return
        }
        // Length is measured after trimming, so surrounding spaces do not count toward the six
        // characters.
        if (password.length < 6) { binding.inputPassword.error = "密码至少6位"; return }
        if (name.isEmpty()) { binding.inputName.error = "请输入姓名"; return }

        binding.btnRegister.isEnabled = false
        ApiClient.register(phone, password, name, this, object : ApiClient.ApiCallback {
            override fun onSuccess(json: JSONObject) {
                val token = json.optString("token", "")
                val user = json.optJSONObject("user")
                val userId = user?.optLong("id", 0L) ?: 0L
                val userPhone = user?.optString("phone", phone) ?: phone
                // Unlike login, a missing name in the response falls back to the name the user
                // typed.
                val userName = user?.optString("name", name) ?: name

                AuthManager.saveLogin(this@LoginActivity, token, userId, userPhone, userName)
                Toast.makeText(this@LoginActivity, "注册成功", Toast.LENGTH_SHORT).show()

                SyncManager.syncAfterLogin(this@LoginActivity) {
                    runOnUiThread {
                        binding.btnRegister.isEnabled = true
                        finish()
                    }
                }
            }

            override fun onError(message: String) {
                binding.btnRegister.isEnabled = true
                Toast.makeText(this@LoginActivity, message, Toast.LENGTH_LONG).show()
            }
        })
    }

    companion object {
        /**
         * Starts this activity from any `Context`. It adds no extras, so the screen always opens
         * in login mode.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
