/*
 * Hosts five tab fragments in one container and switches between them by hiding and showing, not
 * replacing, so each fragment keeps its state. The bottom navigation calls switchTo, which keeps
 * activeTag in step with the visible fragment. activeTag is saved and restored when the activity
 * is recreated. The activity also refreshes the cart badge on create and resume, sends a launch
 * analytics event at most once per 30 minutes, and exits only on a second back press within two
 * seconds.
 */
package com.pelnerel.go

import android.os.Bundle
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelnerel.go.ui.CartFragment
import com.pelnerel.go.ui.HomeFragment
import com.pelnerel.go.ui.MerchantFragment
import com.pelnerel.go.ui.MineFragment
import com.pelnerel.go.ui.ProductFragment
import com.pelnerel.go.util.Analytics
import com.pelnerel.go.util.CartStore
import com.pelnerel.go.util.PointsStore
import com.pelnerel.go.util.UpdateChecker
import com.pelnerel.go.util.VoteStore

class MainActivity : AppCompatActivity() {

    /**
     * Tag of the fragment now shown. switchTo uses it to find the fragment to hide, so it must
     * match the visible one. It starts as home because the first transaction leaves only home
     * unhidden.
     */
    private var activeTag: String = TAG_HOME
    /**
     * Starts at zero, so the first back press always lands more than 2000 ms later and only shows
     * the toast.
     */
    private var lastBackPressTime = 0L
    /**
     * Held per instance, so a recreated activity starts again at zero and tracks on its first
     * resume.
     */
    private var lastLaunchTrack = 0L

    companion object {
        private const val TAG_HOME = "home"
        private const val TAG_PRODUCT = "product"
        private const val TAG_MERCHANT = "merchant"
        private const val TAG_CART = "cart"
        private const val TAG_MINE = "mine"
        private const val KEY_ACTIVE_TAG = "active_tag"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // 埋点初始化
        Analytics.init(this)

        // Restores the tab before the nav selection below is set from it. A missing key falls back
        // to home.
        if (savedInstanceState != null) {
            activeTag = savedInstanceState.getString(KEY_ACTIVE_TAG) ?: TAG_HOME
        }

        // 双击返回退出
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val now = System.currentTimeMillis()
                // Example: a press at 10,000 ms stores the time and shows the toast. A press at
                // 11,500 ms is 1,500 ms later and finishes the activity. One at 12,500 ms would be
                // 2,500 ms later and would only show the toast again.
                if (now - lastBackPressTime > 2000) {
                    lastBackPressTime = now
                    Toast.makeText(this@MainActivity, "再按一次退出应用", Toast.LENGTH_SHORT).show()
                } else {
                    finish()
                }
            }
        })

        val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_nav)
        bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> switchTo(TAG_HOME)
                R.id.nav_product -> switchTo(TAG_PRODUCT)
                R.id.nav_merchant -> switchTo(TAG_MERCHANT)
                R.id.nav_cart -> switchTo(TAG_CART)
                R.id.nav_mine -> switchTo(TAG_MINE)
                else -> {}
            }
            // Returning true marks the tapped item as selected, even for ids with no matching tab.
            true
        }

        // Fragments are added only on a fresh start. After recreation the fragment manager
        // restores them with their tags and hidden states.
        if (savedInstanceState == null) {
            val home = HomeFragment()
            val product = ProductFragment()
            val merchant = MerchantFragment()
            val cart = CartFragment()
            val mine = MineFragment()

            // Home is added last and is the only fragment not hidden, which matches the initial
            // activeTag.
            supportFragmentManager.beginTransaction()
                .add(R.id.container, mine, TAG_MINE)
                .hide(mine)
                .add(R.id.container, cart, TAG_CART)
                .hide(cart)
                .add(R.id.container, merchant, TAG_MERCHANT)
                .hide(merchant)
                .add(R.id.container, product, TAG_PRODUCT)
                .hide(product)
                .add(R.id.container, home, TAG_HOME)
                .commit()
        }

        // Syncs the highlighted item to the restored tab. Any listener call this causes reaches
        // switchTo with the tag that is already active, so it returns without a transaction.
        bottomNav.selectedItemId = when (activeTag) {
            TAG_PRODUCT -> R.id.nav_product
            TAG_MERCHANT -> R.id.nav_merchant
            TAG_CART -> R.id.nav_cart
            TAG_MINE -> R.id.nav_mine
            else -> R.id.nav_home
        }

        updateCartBadge(bottomNav)

        // 检查更新
        UpdateChecker.check(this, true)
    }

    override fun onResume() {
        super.onResume()
        val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_nav)
        updateCartBadge(bottomNav)

        // 记录启动事件（30 分钟内最多一次，避免后台切换重复记）
        val now = System.currentTimeMillis()
        // 30 * 60 * 1000 is 1,800,000 ms. For example, after tracking at time T, a resume at T+20
        // min is skipped and one at T+31 min is tracked.
        if (now - lastLaunchTrack > 30 * 60 * 1000L) {
            lastLaunchTrack = now
            Analytics.track("app_launch", mapOf(
                "votes" to VoteStore.total(this),
                "points" to PointsStore.total(this),
                "cart" to CartStore.count(this)
            ))
        }
    }

    private fun updateCartBadge(bottomNav: BottomNavigationView) {
        val badge = bottomNav.getOrCreateBadge(R.id.nav_cart)
        val count = CartStore.count(this)
        // getOrCreateBadge reuses the same badge, so both branches must set visibility. A count of
        // zero hides the badge instead of showing 0.
        if (count > 0) {
            badge.isVisible = true
            badge.number = count
        } else {
            badge.isVisible = false
        }
    }

    private fun switchTo(tag: String) {
        if (tag == activeTag) return
        val fm = supportFragmentManager
        val from = fm.findFragmentByTag(activeTag)
        // An unknown tag returns before activeTag changes, so activeTag still names the visible
        // fragment.
        val to = fm.findFragmentByTag(tag) ?: return
        fm.beginTransaction()
            .apply { from?.let { hide(it) } }
            .show(to)
            .commit()
        // This is set right after commit, not when the transaction runs, so a quick second tap
        // already sees the new tab.
        activeTag = tag
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_ACTIVE_TAG, activeTag)
    }
}
