/*
 * Builds the home screen from SampleData. It shows a horizontal row of enterprise cards, a
 * horizontal list of featured products, a top-five sales ranking, and links to the directory and
 * community screens. Tapping a product from the featured list or the ranking goes through
 * openDetail. A vote from the featured list goes through vote, which records it in VoteStore,
 * refreshes the shown total and reports the new vote number. The vote total is read when the view
 * is created and again in onResume, so votes cast on other screens appear on return.
 */
package com.pelnerel.go.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.pelnerel.go.R
import com.pelnerel.go.adapter.ProductAdapter
import com.pelnerel.go.data.Enterprise
import com.pelnerel.go.data.Product
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.util.VoteStore

class HomeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val root = inflater.inflate(R.layout.fragment_home, container, false)

        buildEnterpriseList(root)          // 企业信息（查看关联知识图谱）
        root.findViewById<View>(R.id.entry_directory).setOnClickListener {
            startActivity(Intent(requireContext(), EnterpriseDirectoryActivity::class.java)) }
        root.findViewById<RecyclerView>(R.id.rv_featured).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            // Only the first six products are featured; product taps go to openDetail and vote
            // taps to vote.
            adapter = ProductAdapter(SampleData.products.take(6), 150, ::openDetail) { vote(it) }
        }                                  // 精选（横向滚动）
        buildHotList(root)                 // 热销榜单
        root.findViewById<View>(R.id.entry_community).setOnClickListener {
            startActivity(Intent(requireContext(), CommunityActivity::class.java)) }
        // Fills the total right away; onResume reads it again whenever the fragment comes back to
        // the foreground.
        refreshVoteTotal(root)
        return root
    }

    override fun onResume() {
        super.onResume()
        // view is nullable, so let skips the refresh when the fragment has no view.
        view?.let { refreshVoteTotal(it) }
    }

    /**
     * The detail screen receives only the product's id, under the key "productId".
     */
    fun openDetail(p: Product) =
        startActivity(Intent(requireContext(), ProductDetailActivity::class.java)
            .putExtra("productId", p.id))

    /** 企业列表：查看权益 + 查看关联知识图谱 */
    private fun buildEnterpriseList(root: View) {
        val box = root.findViewById<LinearLayout>(R.id.enterprise_container)
        // Clearing first means a second call on the same root replaces the cards instead of
        // appending another set.
        box.removeAllViews()
        for (e in SampleData.enterprises) box.addView(buildEnterpriseCard(e))
    }

    private fun buildEnterpriseCard(e: Enterprise): View {
        val card = MaterialCardView(requireContext()).apply {
            // Sizes go through dp so the fixed 210 dp card width scales with screen density.
            radius = dp(14).toFloat(); cardElevation = dp(1).toFloat()
            layoutParams = LinearLayout.LayoutParams(dp(210), LinearLayout.LayoutParams.WRAP_CONTENT)
                .apply { marginStart = dp(8); marginEnd = dp(12) }
        }
        val inner = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL; setPadding(dp(14), dp(14), dp(14), dp(14))
        }
        val name = TextView(requireContext()).apply {
            text = e.name; textSize = 15f; setTypeface(null, Typeface.BOLD)
            setTextColor(Color.parseColor("#1F2A24"))
        }
        val grade = TextView(requireContext()).apply {
            text = "🏅 ${e.grade} · 权益 ${e.laborScore}"; textSize = 12f
            setTypeface(null, Typeface.BOLD); setTextColor(Color.parseColor("#00A67E"))
            setPadding(0, dp(6), 0, 0)
        }
        val tag = TextView(requireContext()).apply {
            text = "${e.industry} · ${e.city}"; textSize = 12f
            setTextColor(Color.parseColor("#6B7A72")); setPadding(0, dp(4), 0, 0)
        }
        val graphBtn = TextView(requireContext()).apply {
            text = "查看关联知识图谱 →"; textSize = 12f; setTypeface(null, Typeface.BOLD)
            setTextColor(Color.parseColor("#FF7A00")); setPadding(0, dp(10), 0, 0)
        }
        inner.addView(name); inner.addView(grade); inner.addView(tag); inner.addView(graphBtn)
        card.addView(inner)
        // The whole card is the click target; graphBtn is only styled text with no listener of its
        // own, and the enterprise is passed by name under the key "enterprise".
        card.setOnClickListener {
            startActivity(Intent(requireContext(), EnterpriseGraphActivity::class.java)
                .putExtra("enterprise", e.name))
        }
        return card
    }

    /** 热销榜单：按销量降序前 5 */
    private fun buildHotList(root: View) {
        val box = root.findViewById<LinearLayout>(R.id.hot_container)
        box.removeAllViews()
        // sortedByDescending returns a new list and leaves SampleData.products unchanged. The sort
        // is stable, so products with equal sales keep their original order. With fewer than five
        // products, fewer rows are shown.
        SampleData.products.sortedByDescending { it.sales }.take(5).forEachIndexed { i, p ->
            box.addView(buildHotRow(i, p))
        }
    }

    private fun buildHotRow(idx: Int, p: Product): View {
        val row = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(16), dp(10), dp(16), dp(10))
        }
        val rank = TextView(requireContext()).apply {
            // idx is zero-based, so the shown rank is idx + 1, and indices 0–2 (ranks 1–3) get the
            // highlight colour.
            text = (idx + 1).toString(); textSize = 18f; setTypeface(null, Typeface.BOLD)
            setTextColor(Color.parseColor(if (idx < 3) "#FF4D2E" else "#B0BAB5"))
            layoutParams = LinearLayout.LayoutParams(dp(32), LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        val emoji = TextView(requireContext()).apply { text = p.emoji; textSize = 24f }
        val info = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // Zero width with weight 1 lets the name column take all the space left between the
            // emoji and the price, which pushes the price to the right edge.
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            setPadding(dp(12), 0, dp(8), 0)
        }
        val nm = TextView(requireContext()).apply {
            text = p.name; textSize = 14f; setTextColor(Color.parseColor("#1F2A24"))
        }
        val sales = TextView(requireContext()).apply {
            text = "已售 ${p.sales}"; textSize = 11f; setTextColor(Color.parseColor("#6B7A72"))
        }
        info.addView(nm); info.addView(sales)
        val price = TextView(requireContext()).apply {
            text = p.price; textSize = 15f; setTypeface(null, Typeface.BOLD)
            setTextColor(Color.parseColor("#FF4D2E"))
        }
        row.addView(rank); row.addView(emoji); row.addView(info); row.addView(price)
        row.setOnClickListener { openDetail(p) }
        return row
    }

    /**
     * toInt truncates rather than rounds: at density 2.625, dp(14) is 36.75, which becomes 36 px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    private fun refreshVoteTotal(root: View) {
        root.findViewById<TextView>(R.id.tv_vote_total).text =
            "已为双休投出 ${VoteStore.total(requireContext())} 票"
    }

    private fun vote(p: Product) {
        // add returns n, which the message shows as the vote's number; the product is recorded
        // under the type "product" with its id as a string.
        val n = VoteStore.add(requireContext(), "product", p.id.toString(), p.name)
        // If the view is gone when the callback runs, the vote is still stored but nothing on
        // screen is updated.
        view?.let { refreshVoteTotal(it); Snackbar.make(it, "你已为双休投出第 $n 票！", Snackbar.LENGTH_SHORT).show() }
    }
}
