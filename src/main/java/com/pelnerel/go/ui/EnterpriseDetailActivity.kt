/*
 * Shows one enterprise's details, looked up by the name passed in the "enterprise" intent extra,
 * and lists that enterprise's products. onCreate first fills the header and survey fields from
 * SampleData, then a coroutine on lifecycleScope asks VoteStore and FeedbackStore for cloud
 * figures and, if any exist, rewrites the vote and survey-count labels with combined totals.
 * Buttons pass the same enterprise name on to the graph and feedback screens. buildProducts builds
 * each product row in code and links it to the product detail screen by product id.
 */
package com.pelnerel.go.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.pelnerel.go.R
import com.pelnerel.go.data.Product
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.util.FeedbackStore
import com.pelnerel.go.util.VoteStore
import kotlinx.coroutines.launch

class EnterpriseDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enterprise_detail)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        // A missing extra is looked up as an empty name, and an unknown name closes the screen
        // before any view is bound, so nothing below runs for it.
        val enterprise =
            SampleData.enterpriseByName(intent.getStringExtra("enterprise") ?: "")
                ?: return finish()

        findViewById<TextView>(R.id.tv_grade).text = enterprise.grade
        findViewById<TextView>(R.id.tv_name).text = enterprise.name
        findViewById<TextView>(R.id.tv_meta).text =
            "${enterprise.industry} · ${enterprise.city}"
        findViewById<TextView>(R.id.tv_score).text = enterprise.laborScore.toString()
        // Kept in a local so the coroutine below can overwrite the local-only vote text once the
        // cloud total arrives.
        val votesTv = findViewById<TextView>(R.id.tv_votes)
        votesTv.text = "已获 ${enterprise.votes} 票支持"
        findViewById<ProgressBar>(R.id.progress_score).progress = enterprise.laborScore

        // Pull cloud data: the cloud vote total and the cloud employee feedback.
        lifecycleScope.launch {
            val cloudVotes = VoteStore.cloudTotal(enterprise.name)
            // A null or zero cloud total leaves the local count shown; for example, 120 local
            // votes plus 5 cloud votes shows a total of 125 followed by "+5".
            if (cloudVotes != null && cloudVotes > 0) {
                votesTv.text = "已获 ${enterprise.votes + cloudVotes} 票支持 · 全网 +$cloudVotes"
            }

            val cloudFb = FeedbackStore.cloud(enterprise.name)
            // The survey label is only rewritten when cloud feedback exists, adding its size to
            // the local survey count and also showing that size on its own.
            if (cloudFb.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_survey_count).text =
                    "调查样本：${enterprise.surveyCount + cloudFb.size} 份员工反馈（含全网 ${cloudFb.size} 份）"
            }
        }

        findViewById<TextView>(R.id.tv_work_system).text = "工作制度：${enterprise.workSystem}"
        findViewById<TextView>(R.id.tv_overtime).text = "月均加班：${enterprise.overtime}"
        findViewById<TextView>(R.id.tv_insurance).text = "社保福利：${enterprise.insurance}"
        findViewById<TextView>(R.id.tv_survey_count).text =
            "本次调查样本：${enterprise.surveyCount} 份员工反馈"
        findViewById<TextView>(R.id.tv_survey_note).text = enterprise.surveyNote

        findViewById<View>(R.id.btn_graph).setOnClickListener {
            startActivity(
                Intent(this, EnterpriseGraphActivity::class.java)
                    .putExtra("enterprise", enterprise.name)
            )
        }
        findViewById<View>(R.id.btn_feedback).setOnClickListener {
            startActivity(
                Intent(this, FeedbackActivity::class.java)
                    .putExtra("enterprise", enterprise.name)
            )
        }

        // 该厂商商品
        val products = SampleData.products.filter { it.enterprise == enterprise.name }
        findViewById<TextView>(R.id.tv_product_count).text = "该厂商品（${products.size}）"
        buildProducts(findViewById(R.id.product_container), products)
    }

    private fun buildProducts(container: LinearLayout, products: List<Product>) {
        // Clears any earlier rows so calling this again does not duplicate the list.
        container.removeAllViews()
        for (p in products) {
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, dp(12), 0, dp(12))
            }
            val left = TextView(this).apply {
                text = p.emoji; textSize = 26f
            }
            val mid = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                // Zero width with weight 1 lets the name and description column take all space
                // left after the emoji, price and chevron.
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                setPadding(dp(14), 0, dp(8), 0)
            }
            mid.addView(TextView(this).apply {
                text = p.name; textSize = 15f
                setTextColor(Color.parseColor("#1F2A24")); setTypeface(null, Typeface.BOLD)
            })
            mid.addView(TextView(this).apply {
                text = "${p.desc} · 已售 ${p.sales}"; textSize = 12f; setTextColor(Color.parseColor("#6B7A72"))
            })
            val price = TextView(this).apply {
                text = p.price; textSize = 15f; setTypeface(null, Typeface.BOLD)
                setTextColor(Color.parseColor("#FF4D2E"))
            }
            val chev = TextView(this).apply {
                text = "›"; textSize = 22f; setTextColor(Color.parseColor("#B0BAB5"))
                setPadding(dp(8), 0, 0, 0)
            }
            row.addView(left); row.addView(mid); row.addView(price); row.addView(chev)
            // Only the product id is passed; the product detail screen resolves the rest itself.
            row.setOnClickListener {
                startActivity(
                    Intent(this, ProductDetailActivity::class.java).putExtra("productId", p.id)
                )
            }
            container.addView(row)
        }
    }

    /**
     * Converts dp to pixels by truncating toward zero; at density 2.75, dp(12) gives 33.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()
}
