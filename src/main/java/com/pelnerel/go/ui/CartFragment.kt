/*
 * Shows the locally stored cart in a list with a running total, and opens CheckoutActivity only
 * when the cart has items. refresh runs on every onResume, so returning to this page re-reads
 * CartStore. The quantity and delete callbacks write to CartStore and then call refresh again,
 * which builds a new CartAdapter from the new contents. The total is computed here from SampleData
 * prices, not from the store.
 */
package com.pelnerel.go.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.pelnerel.go.R
import com.pelnerel.go.adapter.CartAdapter
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.util.CartStore

/**
 * 购物车页.
 * 读取本地CartStore,展示条目并可调整数量/删除,底部展示合计,点击结算按钮进入CheckoutActivity.
 */
class CartFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_cart, container, false)
        view.findViewById<View>(R.id.btn_checkout).setOnClickListener {
            // 空购物车不进入结算
            if (CartStore.all(requireContext()).isEmpty()) {
                Snackbar.make(view, "购物车还是空的，去逛逛吧", Snackbar.LENGTH_SHORT).show()
            } else {
                startActivity(Intent(requireContext(), CheckoutActivity::class.java))
            }
        }
        return view
    }

    /** 进入本页时刷新列表 */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        // If the fragment has no view yet, refresh does nothing rather than failing.
        val root = view ?: return
        val ctx = requireContext()
        val items = CartStore.all(ctx)
        val recyclerView = root.findViewById<RecyclerView>(R.id.rv_cart)
        val emptyView = root.findViewById<View>(R.id.empty_view)
        val tvTotal = root.findViewById<TextView>(R.id.tv_total)

        if (items.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
            // The empty branch returns before the adapter is set, so the total text is set here.
            tvTotal.text = "合计 ¥0"
            return
        }

        recyclerView.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // A new adapter over the latest items replaces the old one each time, so every change
        // shows through a full rebuild.
        recyclerView.adapter = CartAdapter(
            items,
            // 调整数量
            { item, qty ->
                CartStore.update(requireContext(), item.productId, qty)
                refresh()
            },
            { productId ->
                CartStore.remove(requireContext(), productId)
                refresh()
            }
        )

        // 合计:按本地SampleData的价格估算
        var total = 0
        for (item in items) {
            val product = SampleData.byId(item.productId)
            // A product that SampleData cannot find adds 0; for example a price of 25 with
            // quantity 3 adds 75.
            total += (product?.priceValue ?: 0) * item.quantity
        }
        tvTotal.text = "合计 ¥$total"
    }
}
