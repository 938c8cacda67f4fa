/*
 * Collects one feedback entry for the enterprise named in the intent. The role radio group shows
 * or hides the verification card, the verify button sets the verified flag, and the star row sets
 * the rating. submit checks, in order, that content is present, that an employee is verified, and
 * that the phone check in IdentityStore has passed; IdentityStore is loaded in onCreate before any
 * submit. After saving through FeedbackStore, it disables the button, fetches global stats on a
 * background thread, then shows a toast and finishes.
 */
package com.pelnerel.go.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.pelnerel.go.R
import com.pelnerel.go.util.Analytics
import com.pelnerel.go.util.FeedbackStore
import com.pelnerel.go.util.IdentityStore
import com.pelnerel.go.util.KgClient

/** 员工匿名反馈填报页：员工需先完成真实性验证。 */
class FeedbackActivity : AppCompatActivity() {

    /**
     * Only the verify button sets this to true, and switching the role away from employee resets
     * it.
     */
    private var verified = false          // 当前反馈是否已通过员工验真
    private var enterpriseName = ""
    private var rating = 5
    /**
     * Index i holds the view for star i+1.
     */
    private val starViews = mutableListOf<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // Loaded here so submit can read isVerified.
        IdentityStore.load(this)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        enterpriseName = intent.getStringExtra("enterprise") ?: ""
        findViewById<TextView>(R.id.tv_enterprise).text = "给「$enterpriseName」提交匿名反馈"

        // 身份切换：员工显示验真卡片
        val rgRole = findViewById<RadioGroup>(R.id.rg_role)
        val verifyCard = findViewById<View>(R.id.verify_card)
        // Switching back to employee leaves verified false, so the user has to verify again.
        rgRole.setOnCheckedChangeListener { _, checked ->
            val isEmp = checked == R.id.rb_employee
            verifyCard.visibility = if (isEmp) View.VISIBLE else View.GONE
            if (!isEmp) { verified = false
                findViewById<TextView>(R.id.tv_verify_result).text = "" }
        }

        // 验证真身
        findViewById<View>(R.id.btn_verify).setOnClickListener {
            // Any selection other than the two listed ids, including no selection, gets the third
            // label.
            val method = when (findViewById<RadioGroup>(R.id.rg_verify).checkedRadioButtonId) {
                R.id.rb_email -> "企业邮箱认证"
                R.id.rb_social -> "社保记录认证"
                else -> "工牌认证"
            }
            // This is the flag that submit requires for employees.
            verified = true
            findViewById<TextView>(R.id.tv_verify_result).text = "✅ 身份验证通过（$method）"
            Snackbar.make(findViewById(R.id.root),
                "真实性验证通过，反馈将标记为「已验证员工」", Snackbar.LENGTH_SHORT).show()
        }

        // 星级
        buildStars(findViewById(R.id.star_container))

        // 提交
        findViewById<View>(R.id.btn_submit).setOnClickListener { submit() }
    }

    private fun buildStars(box: LinearLayout) {
        box.removeAllViews(); starViews.clear()
        // Each star captures its own i, so tapping the third star sets the rating to 3.
        for (i in 0 until 5) {
            val tv = TextView(this).apply {
                text = "★"; textSize = 30f
                setPadding(dp(2), 0, dp(2), 0)
                setOnClickListener { setRating(i + 1) }
            }
            starViews.add(tv); box.addView(tv)
        }
        // The form starts with all five stars lit.
        setRating(5)
    }

    private fun setRating(r: Int) {
        rating = r
        // Stars with an index below r get the first color and the rest the second, so r = 3 colors
        // indexes 0 to 2.
        starViews.forEachIndexed { i, tv ->
            tv.setTextColor(Color.parseColor(if (i < r) "#FF9500" else "#D8DEDB"))
        }
    }

    /** 校验内容、员工验真与手机号验证后保存反馈。 */
    private fun submit() {
        val isEmployee = findViewById<RadioButton>(R.id.rb_employee).isChecked
        val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
        // The text is trimmed first, so whitespace-only input counts as empty.
        if (content.isEmpty()) {
            Snackbar.make(findViewById(R.id.root), "请填写反馈内容", Snackbar.LENGTH_SHORT).show(); return
        }
        if (isEmployee && !verified) {
            Snackbar.make(findViewById(R.id.root), "员工请先完成真实性验证", Snackbar.LENGTH_SHORT).show(); return
        }
        // 未完成手机号验证不可提交
        if (!IdentityStore.isVerified) {
            Snackbar.make(findViewById(R.id.root), "提交反馈需要先完成手机号验证", Snackbar.LENGTH_LONG)
                .setAction("去验证") {
                    startActivity(Intent(this, VerifyActivity::class.java))
                }.show()
            return
        }

        // The label is read from the current radio selection at submit time. Non-employees get an
        // empty string.
        val method = if (isEmployee) when (findViewById<RadioGroup>(R.id.rg_verify).checkedRadioButtonId) {
            R.id.rb_email -> "企业邮箱认证"
            R.id.rb_social -> "社保记录认证"
            else -> "工牌认证"
        } else ""
        // The returned points are reported in the analytics event and in the final toast.
        val earned = FeedbackStore.addFeedback(
            this, enterpriseName, isEmployee, method, verified, rating, content
        )
        Analytics.track("feedback_submit", mapOf(
            "rating" to rating, "isEmployee" to isEmployee, "verified" to verified, "earned" to earned))
        // 已保存：统计返回、页面关闭前不可再次提交
        findViewById<View>(R.id.btn_submit).isEnabled = false

        // 后台拉取全网统计，拿到后提示并关闭页面
        Thread {
            // A null result leaves the total out of the message. Otherwise the first element of
            // the pair is used as the cumulative count.
            val total = KgClient.fetchStats()
            val msg = if (total != null) {
                "反馈已提交 +$earned 积分 · 审核通过后全网可见 · 全网累计 ${total.first} 条反馈"
            } else {
                "反馈已提交 +$earned 积分 · 审核通过后全网可见"
            }
            // Toast and finish must run on the main thread. After finish,
            // EnterpriseGraphActivity's onResume reloads the feedback list.
            runOnUiThread {
                Toast.makeText(this@FeedbackActivity, msg, Toast.LENGTH_LONG).show()
                finish()
            }
        }.start()
    }

    /**
     * Converts dp to pixels with truncation, so 2 dp at density 3.0 gives 6 px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
}
