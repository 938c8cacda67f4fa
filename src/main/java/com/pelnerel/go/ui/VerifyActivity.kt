/*
 * Runs a two-step phone verification. The send button checks the phone and email locally, calls
 * KgClient.requestCode on the IO dispatcher and, on success, remembers the phone in sentPhone. The
 * verify button checks that the phone is unchanged and that the code has 6 characters, then calls
 * KgClient.verifyCode. On a non-null result it saves uid, token, nickname and phone through
 * IdentityStore and closes. IdentityStore.load runs first so that the stored state can prefill the
 * screen.
 */
package com.pelnerel.go.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.pelnerel.go.R
import com.pelnerel.go.util.IdentityStore
import com.pelnerel.go.util.KgClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 身份认证：手机 -> 验证码 -> 登记到后台。
 * 后台实名，前台仍以昵称展示。
 */
class VerifyActivity : AppCompatActivity() {

    /**
     * Phone number for which requestCode last succeeded in this activity instance. It stays empty
     * until then, and while empty the mismatch check in the verify handler is skipped.
     */
    private var sentPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify)
        // Loaded before isVerified, nickname and phone are read below, so those reads see stored
        // values.
        IdentityStore.load(this)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        val etPhone = findViewById<EditText>(R.id.et_phone)
        val etEmail = findViewById<EditText>(R.id.et_email)
        val etCode = findViewById<EditText>(R.id.et_code)
        val tvStatus = findViewById<TextView>(R.id.tv_status)
        val tvCurrent = findViewById<TextView>(R.id.tv_current)

        // 已认证状态展示
        if (IdentityStore.isVerified) {
            tvCurrent.text = "当前已验证：${IdentityStore.nickname}（退出请到「我的」清除数据）"
        }
        if (IdentityStore.phone.isNotBlank()) etPhone.setText(IdentityStore.phone)

        // 第一步：发送验证码
        findViewById<View>(R.id.btn_send).setOnClickListener {
            val phone = etPhone.text.toString().trim()
            val email = etEmail.text.toString().trim()
            // Requires exactly 11 digits starting with 1: "13800000000" passes, while a 10-digit
            // number or one starting with 2 is rejected.
            if (!phone.matches(Regex("^1\\d{10}$"))) {
                Snackbar.make(findViewById(R.id.root), "请填写 11 位手机号", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Only checks that an '@' and a '.' appear somewhere, so "a.b@c" passes this test.
            if (!email.contains("@") || !email.contains(".")) {
                Snackbar.make(findViewById(R.id.root), "请填写正确的邮箱", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            tvStatus.text = "正在发送…"
            lifecycleScope.launch {
                // The pair's first value is the success flag and its second is a message; the
                // message is shown in the status text whether or not the send succeeded.
                val r = withContext(Dispatchers.IO) { KgClient.requestCode(phone, email) }
                tvStatus.text = r.second
                if (r.first) {
                    sentPhone = phone
                    Snackbar.make(findViewById(R.id.root), "验证码已发送", Snackbar.LENGTH_SHORT).show()
                } else {
                    Snackbar.make(findViewById(R.id.root), r.second, Snackbar.LENGTH_LONG).show()
                }
            }
        }

        // 第二步：验证登记
        findViewById<View>(R.id.btn_verify).setOnClickListener {
            val phone = etPhone.text.toString().trim()
            val code = etCode.text.toString().trim()
            // The phone is compared only after a successful send in this instance, so any number
            // is accepted if sentPhone is still empty.
            if (phone != sentPhone && sentPhone.isNotEmpty()) {
                Snackbar.make(findViewById(R.id.root), "手机号与获取验证码时不一致", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Only the length is checked, so six characters of any kind reach the server.
            if (code.length != 6) {
                Snackbar.make(findViewById(R.id.root), "请输入 6 位验证码", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            tvStatus.text = "正在验证…"
            lifecycleScope.launch {
                val res = withContext(Dispatchers.IO) { KgClient.verifyCode(phone, code) }
                // A null result from verifyCode is reported as a wrong or expired code.
                if (res == null) {
                    tvStatus.text = "验证失败：验证码错误或已过期"
                    return@launch
                }
                val (uid, token, nickname) = res
                // The identity is stored before finish, so screens opened later see the verified
                // state.
                IdentityStore.save(this@VerifyActivity, uid, token, nickname, phone)
                tvCurrent.text = "已验证：$nickname"
                tvStatus.text = "已完成后台实名，前台仍以昵称展示"
                Toast.makeText(this@VerifyActivity, "验证成功，现在可以发帖了", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}
