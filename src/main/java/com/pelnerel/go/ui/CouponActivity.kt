/*
 * Shows every coupon in SampleData.coupons as an inflated card and lets the user claim the ones
 * not yet held, through CouponStore. render clears the container and rebuilds every card, and a
 * successful claim calls render again, so the claimed card switches to its disabled look.
 */
package com.pelnerel.go.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.pelnerel.go.R
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.util.CouponStore

// 领券中心：展示优惠券，可领取
class CouponActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        render()
    }

    private fun render() {
        val container = findViewById<LinearLayout>(R.id.coupon_container)
        container.removeAllViews()
        SampleData.coupons.forEach { c ->
            val card = layoutInflater.inflate(R.layout.item_coupon, container, false)
            card.findViewById<TextView>(R.id.tv_amount).text = "¥${c.amount}"
            card.findViewById<TextView>(R.id.tv_cond).text = "满${c.threshold}可用"
            card.findViewById<TextView>(R.id.tv_title).text = c.title
            val btn = card.findViewById<MaterialButton>(R.id.btn_claim)
            // Whether a coupon is claimed is read back from CouponStore on each render. A claimed
            // card gets a grey, disabled button and no click listener, so it cannot be claimed
            // twice from this screen.
            if (CouponStore.contains(this, c.id)) {
                btn.text = "已领取"; btn.isEnabled = false
                btn.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#B0BAB5"))
            } else {
                btn.setOnClickListener {
                    CouponStore.claim(this, c.id)
                    Snackbar.make(findViewById(R.id.root), "领取成功", Snackbar.LENGTH_SHORT).show()
                    render()
                }
            }
            container.addView(card)
        }
    }
}
