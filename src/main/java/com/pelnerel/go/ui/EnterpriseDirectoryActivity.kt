/*
 * Lists directory records from SampleData.enterpriseDirectory, filtered by a search box and a row
 * of labor-type chips. Both the text watcher and each chip tap update shared state (query,
 * filterType) and then call render, which rebuilds the whole list from scratch. Chip styling is
 * kept in step by updateChips, which walks the chipViews pairs and highlights the one whose type
 * equals filterType. render also sends a search analytics event under a length and repeat rule,
 * and each record opens the enterprise graph screen.
 */
package com.pelnerel.go.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelnerel.go.R
import com.pelnerel.go.data.EnterpriseRecord
import com.pelnerel.go.data.LaborType
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.data.effectiveColor
import com.pelnerel.go.data.effectiveLabel
import com.pelnerel.go.util.Analytics

class EnterpriseDirectoryActivity : AppCompatActivity() {

    private var query: String = ""
    /**
     * Null means no type filter, which is also the type stored with the "all" chip.
     */
    private var filterType: LaborType? = null
    /**
     * Each chip paired with its type so updateChips can restyle every chip without rebuilding
     * them.
     */
    private val chipViews = mutableListOf<Pair<TextView, LaborType?>>()
    /**
     * The last query reported to Analytics, used so an unchanged query is not sent twice in a row.
     */
    private var lastTrackedQuery = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enterprise_directory)

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every edit re-renders at once, with no debounce.
                query = s?.toString() ?: ""
                render()
            }
        })

        buildFilterChips()
        render()
    }

    private fun buildFilterChips() {
        val container = findViewById<LinearLayout>(R.id.filter_container)
        // Both the views and chipViews are cleared so repeat calls do not leave stale pairs
        // behind.
        container.removeAllViews()
        chipViews.clear()

        // 「全部」chip
        addChip(container, "全部", null)
        for (type in LaborType.values()) {
            addChip(container, type.label, type)
        }
        updateChips()
    }

    private fun addChip(container: LinearLayout, label: String, type: LaborType?) {
        val tv = TextView(this).apply {
            text = label
            textSize = 13f
            setPadding(dp(14), dp(7), dp(14), dp(7))
            setOnClickListener {
                filterType = type
                updateChips()
                render()
            }
        }
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { marginEnd = dp(8) }
        container.addView(tv, lp)
        chipViews.add(tv to type)
    }

    private fun updateChips() {
        for ((tv, type) in chipViews) {
            if (filterType == type) {
                // The selected chip uses its type's color string, or a fixed green for the "all"
                // chip, whose type is null.
                val bg = type?.color ?: "#00A67E"
                tv.background = roundedBg(bg)
                tv.setTextColor(Color.WHITE)
            } else {
                tv.background = roundedBg("#F0F4F1")
                tv.setTextColor(Color.parseColor("#1F2A24"))
            }
        }
    }

    /**
     * The color must be a string Color.parseColor accepts, or it throws.
     */
    private fun roundedBg(color: String): GradientDrawable {
        return GradientDrawable().apply {
            cornerRadius = dp(16).toFloat()
            setColor(Color.parseColor(color))
        }
    }

    private fun render() {
        val container = findViewById<LinearLayout>(R.id.record_container)
        container.removeAllViews()

        // Name matching is a case-sensitive substring test; an empty query and a null filter each
        // let every record through.
        val filtered = SampleData.enterpriseDirectory.filter { r ->
            (query.isEmpty() || r.name.contains(query)) &&
                    (filterType == null || r.laborType == filterType)
        }

        findViewById<TextView>(R.id.tv_count).text = "共 ${filtered.size} 家厂商"

        // 埋点：搜索词长度≥2 且与上次上报不同时记录
        if (query.length >= 2 && query != lastTrackedQuery) {
            lastTrackedQuery = query
            Analytics.track("search", mapOf("scope" to "enterprise", "len" to query.length, "results" to filtered.size))
        }

        for (r in filtered) {
            container.addView(buildRecord(r))
        }

        // The empty-state text is only added when no records matched.
        if (filtered.isEmpty()) {
            container.addView(TextView(this).apply {
                text = "未找到匹配厂商"
                setTextColor(Color.parseColor("#6B7A72"))
                setPadding(0, dp(28), 0, dp(28))
                gravity = Gravity.CENTER
            })
        }
    }

    private fun buildRecord(r: EnterpriseRecord): View {
        val view = layoutInflater.inflate(R.layout.item_enterprise_record, null)

        view.findViewById<TextView>(R.id.tv_name).text = r.name

        val badge = view.findViewById<TextView>(R.id.tv_badge)
        // Label and color both depend on the dispute count as well as the labor type, so a
        // record's badge can differ from its chip color.
        badge.text = r.laborType.effectiveLabel(r.laborDisputes)
        badge.background = roundedBg(r.laborType.effectiveColor(r.laborDisputes))
        badge.setTextColor(Color.WHITE)

        val verified = view.findViewById<TextView>(R.id.tv_verified)
        if (r.isVerified) {
            verified.visibility = View.VISIBLE
            verified.text = "✓ 双休入驻"
        } else {
            verified.visibility = View.GONE
        }

        // An empty city is dropped so the text does not end with a stray separator.
        val city = if (r.city.isEmpty()) r.industry else "${r.industry} · ${r.city}"
        // The dispute note is only added when the count is above zero.
        val disputeHint = if (r.laborDisputes > 0) " · 劳动仲裁 ${r.laborDisputes} 次" else ""
        view.findViewById<TextView>(R.id.tv_meta).text =
            "$city · 权益指数 ${r.laborScore}$disputeHint"

        // Records open the graph screen directly, not the detail screen.
        view.setOnClickListener {
            startActivity(
                Intent(this, EnterpriseGraphActivity::class.java)
                    .putExtra("enterprise", r.name)
            )
        }
        return view
    }

    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()
}
