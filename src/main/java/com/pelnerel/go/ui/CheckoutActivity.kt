/*
 * Runs checkout for either a single direct purchase or the whole cart: it shows the default
 * address, lists the items and the coupons that have been claimed but not used, and saves the
 * result as an order. onCreate fills items first and closes early if nothing resolves, because
 * every later step reads items. The chosen coupon is held in selectedCouponId, and each coupon tap
 * rebuilds the coupon list and recomputes the totals. submit reuses totalAmount and
 * discountAmount, so the saved order matches the amounts shown, and then it moves on to the order
 * list.
 */
package com.pelnerel.go.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.pelnerel.go.R
import com.pelnerel.go.data.Order
import com.pelnerel.go.data.OrderItem
import com.pelnerel.go.data.Product
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.util.AddressStore
import com.pelnerel.go.util.Analytics
import com.pelnerel.go.util.CartStore
import com.pelnerel.go.util.CouponStore
import com.pelnerel.go.util.OrderStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CheckoutActivity : AppCompatActivity() {

    // 待下单的商品行（商品, 数量）
    private var items: List<Pair<Product, Int>> = emptyList()
    /**
     * Null means no coupon is chosen; only a tap on a coupon row in buildCoupons changes it.
     */
    private var selectedCouponId: Int? = null
    /**
     * True for every mode except "buy", including a missing extra, which defaults to "cart";
     * submit clears the cart only when this is true.
     */
    private var fromCart = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        val mode = intent.getStringExtra("mode") ?: "cart"
        fromCart = (mode != "buy")

        // In buy mode a single product comes from the extras (productId defaults to 0, quantity to
        // 1), and an id that does not resolve gives an empty list. In cart mode, mapNotNull drops
        // cart entries whose product no longer resolves.
        items = if (mode == "buy") {
            val pid = intent.getIntExtra("productId", 0)
            val qty = intent.getIntExtra("quantity", 1)
            val p = SampleData.byId(pid)
            if (p != null) listOf(p to qty) else emptyList()
        } else {
            CartStore.all(this).mapNotNull { ci ->
                SampleData.byId(ci.productId)?.let { it to ci.quantity }
            }
        }
        // The return stops the address, item and coupon setup from running when there is nothing
        // to buy.
        if (items.isEmpty()) { finish(); return }

        // 收货地址：显示默认地址，可点击管理
        AddressStore.getDefault(this)?.let { addr ->
            findViewById<TextView>(R.id.tv_addr_name).text = "${addr.name}  ${addr.phone}"
            findViewById<TextView>(R.id.tv_addr_detail).text = addr.detail
        } ?: run {
            findViewById<TextView>(R.id.tv_addr_name).text = "请添加收货地址"
            findViewById<TextView>(R.id.tv_addr_detail).text = "点击添加收货地址"
        }
        findViewById<View>(R.id.address_card).setOnClickListener {
            startActivity(Intent(this, AddressManageActivity::class.java))
        }

        buildItems()
        buildCoupons()
        findViewById<View>(R.id.btn_submit).setOnClickListener { submit() }
        updateTotal()
    }

    /**
     * This repeats the address binding from onCreate, so an address added or changed on the
     * address screen appears on return.
     */
    override fun onResume() {
        super.onResume()
        // 页面恢复时刷新默认地址
        AddressStore.getDefault(this)?.let { addr ->
            findViewById<TextView>(R.id.tv_addr_name).text = "${addr.name}  ${addr.phone}"
            findViewById<TextView>(R.id.tv_addr_detail).text = addr.detail
        } ?: run {
            findViewById<TextView>(R.id.tv_addr_name).text = "请添加收货地址"
            findViewById<TextView>(R.id.tv_addr_detail).text = "点击添加收货地址"
        }
    }

    private fun buildItems() {
        val container = findViewById<LinearLayout>(R.id.item_container)
        container.removeAllViews()
        items.forEach { (p, q) ->
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, 8, 0, 8)
            }
            row.addView(TextView(this).apply { text = p.emoji; textSize = 20f })
            row.addView(TextView(this).apply {
                text = p.name; textSize = 14f
                setTextColor(Color.parseColor("#1F2A24"))
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                setPadding(24, 0, 8, 0)
            })
            row.addView(TextView(this).apply {
                text = "x$q"; textSize = 13f; setTextColor(Color.parseColor("#6B7A72"))
            })
            row.addView(TextView(this).apply {
                // The line price is unit price times quantity, for example 12 × 3 shows ¥36, all
                // in Int.
                text = "¥${p.priceValue * q}"; textSize = 14f
                setTextColor(Color.parseColor("#FF4D2E"))
                setPadding(16, 0, 0, 0)
            })
            container.addView(row)
        }
    }

    // 优惠券：仅展示“已领取”且未用过的优惠券供选择
    private fun buildCoupons() {
        val container = findViewById<LinearLayout>(R.id.coupon_container)
        container.removeAllViews()
        // The claimed ids minus the used ids, so a coupon spent on an earlier order drops out.
        val claimed = CouponStore.claimed(this) - CouponStore.used(this).toSet()
        val available = SampleData.coupons.filter { it.id in claimed }
        findViewById<TextView>(R.id.tv_coupon_hint).text =
            if (available.isEmpty()) "优惠券（暂无可用，可到首页领取）" else "优惠券（点击选择）"
        available.forEach { c ->
            val selected = selectedCouponId == c.id
            val tv = TextView(this).apply {
                // selected is captured when the row is built, which stays correct because every
                // click rebuilds the whole list.
                text = (if (selected) "☑ " else "☐ ") + "${c.title} · 满${c.threshold}减${c.amount}"
                textSize = 13f
                setTextColor(Color.parseColor(if (selected) "#00A67E" else "#6B7A72"))
                setPadding(0, 10, 0, 10)
                setOnClickListener {
                    // Tapping the chosen coupon clears the choice, and tapping another one
                    // replaces it, so at most one is chosen.
                    selectedCouponId = if (selected) null else c.id
                    buildCoupons()
                    updateTotal()
                }
            }
            container.addView(tv)
        }
    }

    private fun totalAmount(): Int = items.sumOf { (p, q) -> p.priceValue * q }

    /**
     * The discount is 0 when no coupon is chosen or its id is not in SampleData.coupons. Otherwise
     * the full amount applies once the total reaches the threshold: with threshold 100 and amount
     * 20, a total of 99 gives 0 and a total of 100 gives 20.
     */
    private fun discountAmount(): Int {
        val selected = selectedCouponId
        val c = SampleData.coupons.firstOrNull { it.id == selected } ?: return 0
        val total = totalAmount()
        return if (total >= c.threshold) c.amount else 0
    }

    private fun updateTotal() {
        val total = totalAmount()
        val discount = discountAmount()
        findViewById<TextView>(R.id.tv_total).text = "¥$total"
        findViewById<TextView>(R.id.tv_discount).text = "-¥$discount"
        findViewById<TextView>(R.id.tv_pay).text = "¥${total - discount}"
    }

    private fun submit() {
        val discount = discountAmount()
        val payable = totalAmount() - discount
        // The id is "SX" followed by the current epoch milliseconds.
        val orderId = "SX" + System.currentTimeMillis()
        val orderItems = items.map { (p, q) -> OrderItem(p.id, q, p.priceValue) }
        val time = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date())
        // The order's totalAmount stores the payable amount after the discount, while each
        // OrderItem keeps its own unit price.
        OrderStore.add(this, Order(id = orderId, items = orderItems, totalAmount = payable, status = "待付款", createTime = time))
        // 抵扣了金额的券随订单用掉
        if (discount > 0) selectedCouponId?.let { CouponStore.use(this, it) }
        // 埋点：下单（携带金额、件数、来源）
        Analytics.track("order_submit", mapOf("amount" to payable, "itemCount" to items.size, "fromCart" to fromCart))
        // 购物车结算后清空购物车
        if (fromCart) {
            CartStore.clear(this)
        }
        Snackbar.make(findViewById(R.id.root), "订单提交成功，共 ¥$payable", Snackbar.LENGTH_LONG).show()
        startActivity(Intent(this, OrderListActivity::class.java))
        finish()
    }
}
