/*
 * Binds enterprises to card rows that show name, grade, industry with city, policy, and a line
 * with labor score and vote count. Card taps and vote taps go to optional callbacks that do
 * nothing when null. A vote tap changes only the button label for a moment. The shown vote count
 * changes only when the owner updates the data and rebinds.
 */
package com.pelnerel.go.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.pelnerel.go.R
import com.pelnerel.go.data.Enterprise

/**
 * 企业列表 Adapter
 */
class MerchantAdapter(
    private val items: List<Enterprise>,
    private val onItemClick: ((Enterprise) -> Unit)? = null,
    private val onVote: ((Enterprise) -> Unit)? = null
) : RecyclerView.Adapter<MerchantAdapter.VH>() {

    class VH(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_merchant, parent, false)
        return VH(v)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val e = items[position]
        holder.view.findViewById<TextView>(R.id.tv_name).text = e.name
        holder.view.findViewById<TextView>(R.id.tv_grade).text = e.grade
        holder.view.findViewById<TextView>(R.id.tv_industry).text = "${e.industry} · ${e.city}"
        holder.view.findViewById<TextView>(R.id.tv_policy).text = e.policy
        holder.view.findViewById<TextView>(R.id.tv_votes).text = "劳动权益指数 ${e.laborScore} · 已获 ${e.votes} 票支持"

        // 点击卡片整体触发
        holder.view.setOnClickListener { onItemClick?.invoke(e) }

        // 投票按钮
        holder.view.findViewById<MaterialButton>(R.id.btn_vote)
            .apply {
                setOnClickListener {
                    // The callback runs before the label changes, and the label flashes even when
                    // onVote is null.
                    onVote?.invoke(e)
                    // 简单反馈：闪烁文字
                    // The label from before the first tap, so a second tap within 600 ms keeps it.
                    val original = this.tag as? CharSequence ?: text.also { this.tag = it }
                    text = "已投 +1"
                    // The saved label is stored in the button's tag, which outlives rebinding, so
                    // later taps on a recycled button reuse it.
                    postDelayed({ text = original }, 600)
                }
            }
    }
}
