/*
 * Robolectric tests that drive the shop screens by taps, the way a user would, and then check both
 * what the screens show and what CartStore, OrderStore and AddressStore hold. Products are reached
 * in two ways: through detail(id), which opens ProductDetailActivity directly, or through
 * MainActivity and its bottom navigation. Cart lines, claimed coupons, orders and favourites
 * written by one screen are read by screens launched later in the same test, so the order of steps
 * inside a test matters. When a tap is expected to open another screen, next checks which activity
 * was asked for and then starts it from that intent.
 */
package com.pelnerel.go

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.ui.AddressManageActivity
import com.pelnerel.go.ui.CheckoutActivity
import com.pelnerel.go.ui.CouponActivity
import com.pelnerel.go.ui.EnterpriseGraphActivity
import com.pelnerel.go.ui.FavoriteActivity
import com.pelnerel.go.ui.OrderListActivity
import com.pelnerel.go.ui.ProductDetailActivity
import com.pelnerel.go.ui.ProductGraphActivity
import com.pelnerel.go.ui.UavGraphActivity
import com.pelnerel.go.util.AddressStore
import com.pelnerel.go.util.CartStore
import com.pelnerel.go.util.OrderStore
import com.pelnerel.go.widget.GraphView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Cart, checkout, addresses and the product screens, driven as a user goes from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class ShopTest {

    /**
     * JUnit runs this before every test method, so each test begins from the cleared identity
     * rather than from whatever an earlier test left behind.
     */
    @Before fun setUp() = signedOut()

    /**
     * Each call builds a fresh activity. Two detail pages opened in one test are separate screens
     * that only share the stores.
     */
    private fun detail(id: Int) =
        launch(ProductDetailActivity::class.java, Intent(app, ProductDetailActivity::class.java).putExtra("productId", id))

    /**
     * Material's getBadge gives null until a badge has been created, so the !! makes the test fail
     * at once when the cart tab has never had one.
     */
    private fun badge(main: MainActivity) =
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).getBadge(R.id.nav_cart)!!

    @Test
    fun cartPlusMinusRemoveWithTotalAndBadge() {
        // Both products are added before MainActivity exists, so the badge count of 2 below comes
        // from what the cart store holds when MainActivity starts up.
        tap(detail(2), R.id.btn_add_cart)
        tap(detail(5), R.id.btn_add_cart)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        assertEquals(2, badge(main).number)
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_cart
        // Lets the fragment switch caused by selecting the cart tab run, so the cart views exist
        // before they are looked up.
        ShadowLooper.idleMainLooper()
        val rv = main.findViewById<RecyclerView>(R.id.rv_cart)
        val total = main.findViewById<TextView>(R.id.tv_total)
        // Worked from the later totals: the headphones are ¥499 here and the nut box is ¥128, so
        // 499 + 128 = 627.
        assertEquals("合计 ¥627", total.text)

        // The plus button raises the headphones to quantity 2: 627 + 499 = 1126.
        click(rowOf(rv, "无线降噪耳机").findViewById<View>(R.id.btn_plus))
        assertEquals("合计 ¥1126", total.text)
        // At quantity 1 the minus button removes the line.
        click(rowOf(rv, "每日坚果礼盒").findViewById<View>(R.id.btn_minus))
        // Removing the ¥128 nut box gives 1126 − 128 = 998, which is 2 × 499 for the headphones
        // alone.
        assertEquals("合计 ¥998", total.text)
        assertEquals(listOf(2), CartStore.all(main).map { it.productId })
        // The badge is checked only after a pause and resume. It shows 2 for one line at quantity
        // 2, so it counts units rather than lines.
        controller.pause().resume()
        assertEquals(2, badge(main).number)

        click(rowOf(rv, "无线降噪耳机").findViewById<View>(R.id.btn_remove))
        assertEquals("合计 ¥0", total.text)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_view).visibility)
        controller.pause().resume()
        // With the cart empty the badge is hidden instead of showing 0.
        assertFalse(badge(main).isVisible)
        // An empty cart is not checked out.
        tap(main, R.id.btn_checkout)
        // A null next-started intent means the checkout button asked Android to start nothing.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun checkoutFromCartAppliesOnlyAClaimedCouponWhoseThresholdIsMet() {
        val coupons = launch(CouponActivity::class.java)
        val list = coupons.findViewById<LinearLayout>(R.id.coupon_container)
        click(rowOf(list, "新人专享券").findViewById<View>(R.id.btn_claim))   // 满99减10
        click(rowOf(list, "严选大额券").findViewById<View>(R.id.btn_claim))   // 满299减50
        tap(detail(4), R.id.btn_add_cart)                                          // ¥168

        val main = launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_cart
        ShadowLooper.idleMainLooper()
        tap(main, R.id.btn_checkout)
        val checkout = next(main, CheckoutActivity::class.java)
        // The checkout screen picks the default sample address and shows the phone number masked.
        assertTrue(shows(checkout, "张三  138****8888"))
        val offered = texts(checkout.findViewById(R.id.coupon_container))
        // Only the two coupons claimed above are offered; an unclaimed one such as 双休好物券 is not
        // listed.
        assertEquals(2, offered.size)
        assertFalse(offered.any { it.contains("双休好物券") })

        // ¥168 is below the ¥299 threshold of this coupon, so selecting it leaves the discount at
        // 0 and the price unchanged.
        tapText(checkout, "严选大额券")
        assertEquals("-¥0", checkout.findViewById<TextView>(R.id.tv_discount).text)
        assertEquals("¥168", checkout.findViewById<TextView>(R.id.tv_pay).text)
        // ¥168 meets the ¥99 threshold, so ¥10 comes off: 168 − 10 = 158.
        tapText(checkout, "新人专享券")
        assertEquals("-¥10", checkout.findViewById<TextView>(R.id.tv_discount).text)
        assertEquals("¥158", checkout.findViewById<TextView>(R.id.tv_pay).text)

        // Submitting stores one order at the discounted ¥158 with status 待付款, and the cart lines
        // it came from are cleared.
        tap(checkout, R.id.btn_submit)
        val order = OrderStore.all(app).single()
        assertEquals(158, order.totalAmount)
        assertEquals("待付款", order.status)
        assertEquals(4, order.items.single().productId)
        assertTrue(CartStore.all(app).isEmpty())
        // Only checks that submitting asked for the order list; the screen itself is not
        // inspected.
        next(checkout, OrderListActivity::class.java)
        // That order used the coupon up: the next checkout offers only the other one.
        tap(detail(4), R.id.btn_add_cart)
        // Started with no extras, checkout reads the cart again, which holds product 4 once more.
        // The ☐ marks an unselected coupon.
        assertEquals(listOf("☐ 严选大额券 · 满299减50"), texts(launch(CheckoutActivity::class.java).findViewById(R.id.coupon_container)))
    }

    @Test
    fun buyNowChecksOutThatProductAndLeavesTheCart() {
        // Product 4 is put in the cart first, so the test can show that buying product 1 directly
        // leaves that cart line alone.
        tap(detail(4), R.id.btn_add_cart)
        val d = detail(1)
        tap(d, R.id.btn_buy)
        val checkout = next(d, CheckoutActivity::class.java)
        assertTrue(texts(checkout.findViewById(R.id.item_container)).contains("全棉四件套"))
        tap(checkout, R.id.btn_submit)
        // No coupon was claimed in this test, so the order total is product 1's full price of
        // ¥299.
        assertEquals(299, OrderStore.all(app).single().totalAmount)
        assertEquals(listOf(4), CartStore.all(app).map { it.productId })
    }

    /**
     * Drives the add-address dialog: opens it, fills the name, phone and detail fields, then
     * presses the positive button.
     */
    private fun addAddress(a: AddressManageActivity, name: String, phone: String, detail: String) {
        tap(a, R.id.btn_add)
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.et_name).setText(name)
        dialog.findViewById<EditText>(R.id.et_phone).setText(phone)
        dialog.findViewById<EditText>(R.id.et_detail).setText(detail)
        confirmDialog()
    }

    @Test
    fun addressesAddSetDefaultAndDelete() {
        val a = launch(AddressManageActivity::class.java)
        val list = a.findViewById<LinearLayout>(R.id.address_container)
        // The store starts with one sample address, the 张三 default that checkout showed above.
        assertEquals(1, list.childCount)
        // A detail made only of a space counts as blank. The dialog is rejected with a message and
        // no row is added.
        addAddress(a, "李四", "13900001111", " ")
        assertTrue(shows(a, "请完整填写地址信息"))
        assertEquals(1, list.childCount)

        addAddress(a, "李四", "13900001111", "示例路 2 号")
        assertEquals(2, list.childCount)
        // The second address gets the next sequential id after the sample's.
        assertEquals("A0002", AddressStore.all(a)[1].id)
        assertEquals(View.GONE, rowOf(list, "李四").findViewById<View>(R.id.tv_default).visibility)

        // Setting 李四 as default moves the mark, so only one row shows it.
        click(rowOf(list, "李四").findViewById<View>(R.id.btn_default))
        assertEquals(View.VISIBLE, rowOf(list, "李四").findViewById<View>(R.id.tv_default).visibility)
        assertEquals(View.GONE, rowOf(list, "张三").findViewById<View>(R.id.tv_default).visibility)

        // Deleting the default makes the first one left the default.
        click(rowOf(list, "李四").findViewById<View>(R.id.btn_delete))
        assertEquals(1, list.childCount)
        assertEquals("张三", AddressStore.getDefault(a)?.name)
        // Deleting the last address leaves no default, and getDefault gives null.
        click(rowOf(list, "张三").findViewById<View>(R.id.btn_delete))
        assertEquals(null, AddressStore.getDefault(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.empty_view).visibility)
    }

    @Test
    fun productTabFiltersSearchesAndSorts() {
        val main = launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_product
        ShadowLooper.idleMainLooper()
        val root = main.supportFragmentManager.findFragmentByTag("product")!!.requireView()
        val rv = root.findViewById<RecyclerView>(R.id.rv_products)
        // With no filter, the tab lists SampleData.products in their stored order.
        assertEquals(SampleData.products.map { it.name }, productNames(rv))

        click(viewWithText(root.findViewById(R.id.chip_group), "数码"))
        // The 数码 chip stays in effect while the sort chips change, so both sorts reorder the same
        // three products.
        click(root.findViewById<View>(R.id.chip_sort_price))
        assertEquals(listOf("不锈钢保温杯", "机械键盘 87键", "无线降噪耳机"), productNames(rv))
        click(root.findViewById<View>(R.id.chip_sort_sales))
        assertEquals(listOf("不锈钢保温杯", "无线降噪耳机", "机械键盘 87键"), productNames(rv))

        // A hot word fills the search box; search matches names and firms.
        click(viewWithText(root.findViewById(R.id.hot_search_container), "耳机"))
        // Tapping a hot word writes it into the search box and filters the list by it.
        assertEquals("耳机", root.findViewById<EditText>(R.id.et_search).text.toString())
        assertEquals(listOf("无线降噪耳机"), productNames(rv))
        // setText alone refilters the list with no extra tap, so the list follows every text
        // change; 鹏城 matches three products.
        root.findViewById<EditText>(R.id.et_search).setText("鹏城")
        assertEquals(3, productNames(rv).size)

        // The category chip and the 鹏城 search apply together here. Nothing matches both, so the
        // empty view replaces the hidden list.
        click(viewWithText(root.findViewById(R.id.chip_group), "食品"))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.empty_view).visibility)
        assertEquals(View.GONE, rv.visibility)
    }

    @Test
    fun detailAddToCartRaisesTheBadge() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val featured = main.findViewById<RecyclerView>(R.id.rv_featured)
        // The second featured card opens the detail page for the headphones.
        click(featured.getChildAt(1))
        val d = next(main, ProductDetailActivity::class.java)
        assertTrue(shows(d, "无线降噪耳机"))
        assertTrue(shows(d, "¥399"))
        tap(d, R.id.btn_add_cart)
        // Adding the same product twice raises one line to quantity 2, and the badge shows 2 after
        // a resume.
        tap(d, R.id.btn_add_cart)
        controller.pause().resume()
        assertEquals(2, badge(main).number)
    }

    @Test
    fun detailShowsSupplyChainAndOemWarning() {
        val d = detail(9)
        val parts = d.findViewById<ViewGroup>(R.id.supply_chain_container)
        // Product 9 lists three supply-chain parts.
        assertEquals(3, parts.childCount)
        // 9 disputes is above the threshold: the arbitration label replaces the type's.
        assertTrue(texts(rowOf(parts, "某代工缝纫厂")).contains("仲裁9次"))
        assertTrue(texts(rowOf(parts, "某印花厂")).contains("低薪加班"))
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.tv_oem_warning).visibility)
        // Product 1's page keeps the OEM warning hidden, while product 9's shows it.
        assertEquals(View.GONE, detail(1).findViewById<View>(R.id.tv_oem_warning).visibility)
        // Product 9's page lists every sample review.
        assertEquals(SampleData.reviews.size, d.findViewById<ViewGroup>(R.id.review_container).childCount)
    }

    @Test
    fun favouriteToggleShowsInFavourites() {
        val d = detail(3)
        tap(d, R.id.btn_fav)
        assertEquals("已收藏", d.findViewById<TextView>(R.id.btn_fav).text)
        val fav = launch(FavoriteActivity::class.java)
        assertEquals(listOf("机械键盘 87键"), productNames(fav.findViewById(R.id.rv_fav)))
        tap(d, R.id.btn_fav)
        assertEquals("收藏", d.findViewById<TextView>(R.id.btn_fav).text)
        assertEquals(View.VISIBLE, launch(FavoriteActivity::class.java).findViewById<View>(R.id.empty_view).visibility)
    }

    @Test
    fun supplyGraphOfProductTwoAndTapOnASupplier() {
        val d = detail(2)
        tap(d, R.id.btn_view_supply_graph)
        val g = next(d, ProductGraphActivity::class.java)
        val graph = g.findViewById<GraphView>(R.id.graph_view)
        // The graph loads in the background; waitFor keeps running the main looper until its nodes
        // arrive.
        waitFor { graph.nodes.isNotEmpty() }
        val labels = graph.nodes.map { it.label }
        // 外壳+组装 has two suppliers in the cloud: shown as one part.
        assertEquals(1 + 4 + 5, labels.size)
        assertEquals(1, labels.count { it == "外壳+组装" })
        assertTrue(labels.containsAll(listOf("无线降噪耳机", "主控芯片", "华南某芯片厂", "某电子代工厂", "鹏城数码自产")))
        // Tapping a supplier node asks for EnterpriseGraphActivity, with the node's label passed
        // in the "enterprise" extra.
        tapNode(graph, "华南某芯片厂")
        val firm = next(g, EnterpriseGraphActivity::class.java)
        assertEquals("华南某芯片厂", firm.intent.getStringExtra("enterprise"))
    }

    @Test
    fun uavProductOpensThePlatformGraph() {
        // Product 13 has a uavPlatformIri, so its graph button starts UavGraphActivity instead of
        // ProductGraphActivity. It passes the IRI and the product name as extras, and the test
        // only inspects that intent without starting the screen.
        val d = detail(13)
        tap(d, R.id.btn_view_supply_graph)
        val intent = shadowOf(d).nextStartedActivity
        assertEquals(UavGraphActivity::class.java.name, intent.component?.className)
        assertEquals(SampleData.byId(13)!!.uavPlatformIri, intent.getStringExtra("platformId"))
        assertEquals(SampleData.byId(13)!!.name, intent.getStringExtra("platformLabel"))
    }
}
