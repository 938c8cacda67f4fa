/*
 * Shows one order, found by the id passed in the intent, with header text, a timeline that depends
 * on its status, a list of its items and one action button. onCreate loads the order from
 * OrderStore and finishes if no order matches. render then rebuilds everything from the `order`
 * field. The action button saves the next status through OrderStore, reloads `order` from the
 * store and calls render again, so an order moves from 待付款 to 待发货 to 已收货 in that order. The
 * timeline and item rows are built in code, and their containers are cleared first so that
 * repeated renders do not stack duplicate rows.
 */
package com.pelnerel.go.ui

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.pelnerel.go.R
import com.pelnerel.go.data.Order
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.util.OrderStore

class OrderDetailActivity : AppCompatActivity() {

    /**
     * Holds the current order. It is loaded in onCreate and reloaded after each status change, and
     * render returns early while it is null.
     */
    private var order: Order? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        // A missing extra becomes an empty id instead of null, so the lookup still runs. If no
        // order matches, the activity finishes before render is ever called.
        val id = intent.getStringExtra("orderId") ?: ""
        order = OrderStore.all(this).firstOrNull { it.id == id }
        if (order == null) {
            finish()
            return
        }
        render()
    }

    private fun render() {
        val o = order ?: return

        // 顶部信息
        findViewById<TextView>(R.id.tv_status).text = o.status
        findViewById<TextView>(R.id.tv_order_id).text = "订单号：${o.id}"
        findViewById<TextView>(R.id.tv_create_time).text = "下单时间：${o.createTime}"
        findViewById<TextView>(R.id.tv_pay_amount).text = "实付金额：¥${o.totalAmount}"

        // 物流信息
        buildLogistics(o)

        // 商品明细
        buildItems(o)

        // 操作按钮
        val btnAction = findViewById<MaterialButton>(R.id.btn_action)
        // The button offers the next step: 待付款 pays and moves the order to 待发货, 待发货 confirms
        // receipt and moves it to 已收货, and any other status hides the button. Each branch sets
        // visibility itself because render reuses the same button on every call.
        when (o.status) {
            "待付款" -> {
                btnAction.visibility = View.VISIBLE
                btnAction.text = "去支付"
                btnAction.setOnClickListener {
                    OrderStore.updateStatus(this, o.id, "待发货")
                    // The order is read back from the store instead of editing `o`, so the screen
                    // shows what OrderStore now holds. render then redraws with the new status and
                    // binds the listener for the next step.
                    order = OrderStore.all(this).firstOrNull { it.id == o.id }
                    Snackbar.make(findViewById(R.id.root), "支付成功", Snackbar.LENGTH_SHORT).show()
                    render()
                }
            }
            "待发货" -> {
                btnAction.visibility = View.VISIBLE
                btnAction.text = "确认收货"
                btnAction.setOnClickListener {
                    OrderStore.updateStatus(this, o.id, "已收货")
                    order = OrderStore.all(this).firstOrNull { it.id == o.id }
                    Snackbar.make(findViewById(R.id.root), "已确认收货", Snackbar.LENGTH_SHORT).show()
                    render()
                }
            }
            else -> {
                btnAction.visibility = View.GONE
            }
        }
    }

    private fun buildLogistics(o: Order) {
        val container = findViewById<LinearLayout>(R.id.logistics_container)
        container.removeAllViews()

        // Each status has a fixed list of steps. Only the creation time comes from the order (for
        // 已收货 it is also used for payment); the other times are literal labels. A status not
        // listed here shows only the creation step.
        val steps = when (o.status) {
            "已收货" -> listOf("订单已创建" to o.createTime, "付款成功" to o.createTime, "已发货" to "今天 09:30", "运输中" to "今天 14:00", "已签收" to "刚刚")
            "待发货" -> listOf("订单已创建" to o.createTime, "付款成功" to "刚刚", "商家备货中" to "进行中")
            "待付款" -> listOf("订单已创建" to o.createTime, "等待付款" to "进行中")
            else -> listOf("订单已创建" to o.createTime)
        }

        // The last step gets an orange dot and an orange title to mark the current stage. For
        // example, a 待付款 order highlights 等待付款.
        steps.forEachIndexed { idx, (title, time) ->
            val isLast = idx == steps.size - 1
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.TOP
                setPadding(0, dp(6), 0, dp(6))
            }
            // 节点点
            val dot = TextView(this).apply {
                text = "●"
                textSize = 14f
                setTextColor(Color.parseColor(if (isLast) "#FF7A00" else "#00A67E"))
                setPadding(0, 2, 0, 0)
            }
            // 内容
            val content = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(12), 0, 0, 0)
                // Zero width with weight 1 lets the text column take all the width left after the
                // dot.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            }
            val tvTitle = TextView(this).apply {
                text = title
                textSize = 14f
                setTextColor(Color.parseColor(if (isLast) "#FF7A00" else "#1F2A24"))
                setTypeface(null, Typeface.BOLD)
            }
            val tvTime = TextView(this).apply {
                text = time
                textSize = 12f
                setTextColor(Color.parseColor("#6B7A72"))
            }
            content.addView(tvTitle)
            content.addView(tvTime)

            row.addView(dot)
            row.addView(content)
            container.addView(row)
        }
    }

    private fun buildItems(o: Order) {
        val container = findViewById<LinearLayout>(R.id.items_container)
        container.removeAllViews()

        o.items.forEach { item ->
            val product = SampleData.byId(item.productId)
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, dp(8), 0, dp(8))
            }

            val emoji = TextView(this).apply {
                text = product?.emoji ?: "📦"
                textSize = 20f
            }

            val name = TextView(this).apply {
                text = product?.name ?: "商品"
                textSize = 14f
                setTextColor(Color.parseColor("#1F2A24"))
                setPadding(dp(12), 0, 0, 0)
                // The name takes the remaining width through its weight, which pushes the quantity
                // and price to the right edge.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            }

            val qty = TextView(this).apply {
                text = "x${item.quantity}"
                textSize = 13f
                setTextColor(Color.parseColor("#6B7A72"))
                setPadding(dp(8), 0, 0, 0)
            }

            val price = TextView(this).apply {
                // The line total is unit price times quantity. For example, a price of 25 with
                // quantity 3 shows ¥75. How it is formatted depends on the type of price.
                text = "¥${item.price * item.quantity}"
                textSize = 14f
                setTextColor(Color.parseColor("#FF4D2E"))
                setTypeface(null, Typeface.BOLD)
                setPadding(dp(12), 0, 0, 0)
            }

            row.addView(emoji)
            row.addView(name)
            row.addView(qty)
            row.addView(price)
            container.addView(row)
        }
    }

    /**
     * Converts dp to pixels using the screen density and truncates the result. For example, 6 dp
     * at density 2.75 is 16.5, which becomes 16 px.
     */
    private fun dp(v: Int): Int =
        (v * resources.displayMetrics.density).toInt()
}
