/*
 * Binds cart entries to rows, taking emoji, name and price from SampleData by product id and the
 * quantity from the entry. The adapter never changes its list. The plus, minus and remove buttons
 * only report to the callbacks, so the owner must update the data and refresh the adapter.
 */
package com.pelnerel.go.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnerel.go.R
import com.pelnerel.go.data.CartItem
import com.pelnerel.go.data.SampleData

class CartAdapter(
    private val items: List<CartItem>,
    private val onQuantityChange: (CartItem, Int) -> Unit,
    private val onRemove: (Int) -> Unit
) : RecyclerView.Adapter<CartAdapter.VH>() {

    class VH(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_cart, parent, false)
        return VH(v)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        // If byId returns null, the method returns before setting any view in this row.
        val product = SampleData.byId(item.productId) ?: return
        holder.view.findViewById<TextView>(R.id.tv_emoji).text = product.emoji
        holder.view.findViewById<TextView>(R.id.tv_name).text = product.name
        holder.view.findViewById<TextView>(R.id.tv_price).text = "¥${product.priceValue}"
        holder.view.findViewById<TextView>(R.id.tv_qty).text = item.quantity.toString()
        // The subtotal is unit price times quantity. For example, price 12 with quantity 3 shows
        // 小计 ¥36.
        holder.view.findViewById<TextView>(R.id.tv_subtotal).text = "小计 ¥${product.priceValue * item.quantity}"

        holder.view.findViewById<View>(R.id.btn_minus).setOnClickListener {
            // Sends the lowered quantity, which can reach 0. No lower bound is applied here, so
            // the callback decides what 0 means.
            onQuantityChange(item, item.quantity - 1)
        }
        holder.view.findViewById<View>(R.id.btn_plus).setOnClickListener {
            onQuantityChange(item, item.quantity + 1)
        }
        holder.view.findViewById<View>(R.id.btn_remove).setOnClickListener {
            // Passes the product id, not the adapter position.
            onRemove(item.productId)
        }
    }
}
