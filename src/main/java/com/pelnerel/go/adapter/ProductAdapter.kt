/*
 * Binds products to card rows and can force a fixed width, given in dp, on every row. A positive
 * seckill price overrides both the tag label and the displayed price. Card taps and vote taps go
 * to optional callbacks. A vote tap shows a feedback label on the button and puts the old label
 * back after 600 ms.
 */
package com.pelnerel.go.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.pelnerel.go.R
import com.pelnerel.go.data.Product

class ProductAdapter(
    private val items: List<Product>,
    private val itemWidthDp: Int? = null,   // 以 dp 指定每项宽度，null 则保持布局宽度
    private val onItemClick: ((Product) -> Unit)? = null,
    private val onVote: ((Product) -> Unit)? = null
) : RecyclerView.Adapter<ProductAdapter.VH>() {

    class VH(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false)
        if (itemWidthDp != null) {
            val density = parent.context.resources.displayMetrics.density
            // Converts dp to pixels once per holder. For example, 150 dp at density 2.625 is
            // 393.75, which is truncated to 393 px.
            val w = (itemWidthDp * density).toInt()
            // Inflating with the parent gives the view its layout params, so only the width is
            // replaced and the height stays as in the layout.
            v.layoutParams = v.layoutParams.apply { width = w }
        }
        return VH(v)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val p = items[position]
        holder.view.findViewById<TextView>(R.id.tv_emoji).text = p.emoji
        holder.view.findViewById<TextView>(R.id.tv_name).text = p.name
        holder.view.findViewById<TextView>(R.id.tv_desc).text = p.desc
        holder.view.findViewById<TextView>(R.id.tv_enterprise).text = "${p.enterprise} · ✓双休认证"

        // Any positive seckillPrice replaces the product's own tag. A value of zero or below falls
        // back to p.tag.
        val tag = if (p.seckillPrice > 0) "秒杀" else p.tag
        holder.view.findViewById<TextView>(R.id.tv_tag).apply {
            // Inside apply, tag is this local string, which takes priority over the view's own tag
            // property. An empty string hides the label with GONE so it takes no space.
            if (tag.isEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = tag
            }
        }

        holder.view.findViewById<TextView>(R.id.tv_price).text = if (p.seckillPrice > 0) {
            "¥${p.seckillPrice}"
        } else {
            // Without a seckill price the price string is shown as it is, while the seckill branch
            // adds the ¥ sign itself.
            p.price
        }
        holder.view.findViewById<TextView>(R.id.tv_sales).text = "已售 ${p.sales}"

        // 点击卡片整体触发
        holder.view.setOnClickListener { onItemClick?.invoke(p) }

        // 投票按钮独立触发
        holder.view.findViewById<MaterialButton>(R.id.btn_vote)
            .apply {
                setOnClickListener {
                    onVote?.invoke(p)
                    // 简单反馈：按钮闪一下
                    // The label from before the first tap, so a second tap within 600 ms keeps it.
                    val original = this.tag as? CharSequence ?: text.also { this.tag = it }
                    text = "已投 +1"
                    postDelayed({ text = original }, 600)
                }
            }
    }
}
