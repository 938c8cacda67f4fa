/*
 * Checks MainActivity's shell: five bottom-navigation tabs, a back press that needs repeating to
 * exit, and the cart badge. The tab test finds each tab's fragment by a fixed tag and expects the
 * same instances throughout, while the badge test sets up a new activity after changing CartStore
 * to read the badge.
 */
package com.pelnerel.go

import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelnerel.go.util.CartStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun fiveTabsAreKeptAndShownOneAtATime() {
        val a = launch(MainActivity::class.java)
        val nav = a.findViewById<BottomNavigationView>(R.id.bottom_nav)
        val tags = listOf(R.id.nav_product to "product", R.id.nav_merchant to "merchant",
            R.id.nav_cart to "cart", R.id.nav_mine to "mine", R.id.nav_home to "home")
        // Records the fragment instances before any switching, to compare at the end.
        val before = tags.map { a.supportFragmentManager.findFragmentByTag(it.second) }
        for ((item, tag) in tags) {
            nav.selectedItemId = item
            ShadowLooper.idleMainLooper()
            for ((_, other) in tags) {
                val f: Fragment = a.supportFragmentManager.findFragmentByTag(other)!!
                // Only the selected tab's fragment may be visible; the message names both tags
                // when it fails.
                assertEquals("$other while $tag is selected", other == tag, f.isVisible)
            }
        }
        // The same fragment instances all along: hide/show, never replaced.
        assertEquals(before, tags.map { a.supportFragmentManager.findFragmentByTag(it.second) })
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val a = launch(MainActivity::class.java)
        a.onBackPressedDispatcher.onBackPressed()
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        Thread.sleep(2100) // the screen reads the wall clock
        a.onBackPressedDispatcher.onBackPressed()
        assertFalse("a press 2.1 s later only warns again", a.isFinishing)
        // A third press, made right after the second warning, exits.
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun cartBadgeCountsPiecesAndHidesAtZero() {
        val a = launch(MainActivity::class.java)
        val nav = a.findViewById<BottomNavigationView>(R.id.bottom_nav)
        // The badge exists from the start but is hidden while the cart is empty.
        assertFalse(nav.getBadge(R.id.nav_cart)!!.isVisible)
        // Two adds with quantities 2 and 1 make the badge count 3 pieces.
        CartStore.add(a, 2, 2)
        CartStore.add(a, 5, 1)
        // A newly set-up activity is used to read the badge after the cart changed.
        val resumed = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val badge = resumed.findViewById<BottomNavigationView>(R.id.bottom_nav).getBadge(R.id.nav_cart)!!
        assertTrue(badge.isVisible)
        assertEquals(3, badge.number)
    }
}
