/*
 * Lists every stored order as an inflated card and lets the user open an order's details or move
 * it to its next status from the list. render clears the container and rebuilds all cards from
 * OrderStore, showing the empty view when there are no orders. render runs on create, on resume
 * and after each button action, so status changes made in OrderDetailActivity appear when the user
 * returns. Each card's button saves the next status to OrderStore and re-renders the whole list
 * instead of updating just that card.
 */
package com.pelnerel.go.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.pelnerel.go.R
import com.pelnerel.go.data.Order
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.util.OrderStore

class OrderListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        render()
    }

    /**
     * Rendering again here picks up status changes made on the detail screen, because this screen
     * keeps no order state of its own.
     */
    override fun onResume() {
        super.onResume()
        render()
    }

    private fun render() {
        val container = findViewById<LinearLayout>(R.id.order_container)
        val emptyView = findViewById<View>(R.id.empty_view)
        container.removeAllViews()

        val orders = OrderStore.all(this)
        // The container was already cleared above, so returning early leaves no old cards under
        // the empty view.
        if (orders.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            return
        }
        emptyView.visibility = View.GONE

        orders.forEach { o ->
            container.addView(buildOrderCard(o))
        }
    }

    private fun buildOrderCard(o: Order): View {
        // Every render inflates a new card, so a card never carries listeners or visibility from
        // an earlier render.
        val v = layoutInflater.inflate(R.layout.item_order, null)

        // 点击进入详情
        v.setOnClickListener {
            startActivity(
                Intent(this, OrderDetailActivity::class.java)
                    .putExtra("orderId", o.id)
            )
        }

        v.findViewById<TextView>(R.id.tv_order_id).text = "订单号 ${o.id}"
        v.findViewById<TextView>(R.id.tv_status).text = o.status
        // Items are joined with a full-width comma, and an unknown product is shown as 商品. For
        // example: "name x2，商品 x1".
        v.findViewById<TextView>(R.id.tv_items).text =
            o.items.joinToString("，") {
                val p = SampleData.byId(it.productId)
                "${p?.name ?: "商品"} x${it.quantity}"
            }
        v.findViewById<TextView>(R.id.tv_total).text = "¥${o.totalAmount}"
        v.findViewById<TextView>(R.id.tv_time).text = "下单时间 ${o.createTime}"

        // 操作按钮
        val btnAction = v.findViewById<MaterialButton>(R.id.btn_action)
        // These are the same transitions as on the detail screen. Because each card is freshly
        // inflated, only the hide case has to set visibility.
        when (o.status) {
            "待付款" -> {
                btnAction.text = "去支付"
                btnAction.setOnClickListener {
                    OrderStore.updateStatus(this, o.id, "待发货")
                    Snackbar.make(findViewById(R.id.root), "支付成功", Snackbar.LENGTH_SHORT).show()
                    render()
                }
            }
            "待发货" -> {
                btnAction.text = "确认收货"
                btnAction.setOnClickListener {
                    OrderStore.updateStatus(this, o.id, "已收货")
                    Snackbar.make(findViewById(R.id.root), "已确认收货", Snackbar.LENGTH_SHORT).show()
                    render()
                }
            }
            else -> {
                btnAction.visibility = View.GONE
            }
        }

        return v
    }
}
