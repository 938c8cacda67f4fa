package com.pelnerel.go.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.snackbar.Snackbar
import com.pelnerel.go.R
import com.pelnerel.go.adapter.ProductAdapter
import com.pelnerel.go.data.Product
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.util.VoteStore

/** 商品页：搜索、热搜词、分类与排序筛选，双列网格。 */
class ProductFragment : Fragment() {

    private var query = ""
    private var category = "全部"
    private var sortId = R.id.chip_sort_default

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_product, container, false)
        root.findViewById<RecyclerView>(R.id.rv_products).layoutManager = GridLayoutManager(requireContext(), 2)

        val etSearch = root.findViewById<EditText>(R.id.et_search)
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                query = s?.toString()?.trim() ?: ""
                render(root)
            }
        })

        // 热搜词：点一下填入搜索框
        val hot = root.findViewById<LinearLayout>(R.id.hot_search_container)
        for (word in SampleData.hotSearch) {
            hot.addView(TextView(requireContext()).apply {
                text = word; textSize = 12f
                setTextColor(Color.parseColor("#6B7A72"))
                setPadding(dp(10), dp(4), dp(10), dp(4))
                setOnClickListener { etSearch.setText(word) }
            })
        }

        // 分类：「全部」即不限
        val chips = root.findViewById<ChipGroup>(R.id.chip_group)
        for (c in SampleData.categories) {
            chips.addView(Chip(requireContext()).apply {
                text = c
                isCheckable = true
                isCheckedIconVisible = false
                isChecked = c == category
                setOnCheckedChangeListener { _, checked ->
                    if (checked) { category = c; render(root) }
                }
            })
        }

        root.findViewById<ChipGroup>(R.id.chip_group_sort).setOnCheckedChangeListener { _, checkedId ->
            sortId = checkedId
            render(root)
        }

        render(root)
        return root
    }

    private fun render(root: View) {
        val filtered = SampleData.products.filter { p ->
            (category == "全部" || p.category == category) &&
                (query.isEmpty() || p.name.contains(query) || p.enterprise.contains(query))
        }
        val list = when (sortId) {
            R.id.chip_sort_price -> filtered.sortedBy { it.priceValue }
            R.id.chip_sort_sales -> filtered.sortedByDescending { it.sales }
            else -> filtered
        }
        root.findViewById<RecyclerView>(R.id.rv_products).apply {
            adapter = ProductAdapter(list, null, ::openDetail) { vote(it) }
            visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        }
        root.findViewById<View>(R.id.empty_view).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openDetail(p: Product) =
        startActivity(Intent(requireContext(), ProductDetailActivity::class.java)
            .putExtra("productId", p.id))

    private fun vote(p: Product) {
        val n = VoteStore.add(requireContext(), "product", p.id.toString(), p.name)
        view?.let { Snackbar.make(it, "你已为双休投出第 $n 票！", Snackbar.LENGTH_SHORT).show() }
    }

    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
}
