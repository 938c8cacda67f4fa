/*
 * Walks through the screens as a user reaches them, one test per screen, checking views,
 * navigation targets and what lands in the local stores. Each test starts signed out; those that
 * need an identity save one into IdentityStore directly. tab switches MainActivity's bottom
 * navigation and returns the fragment's view by tag, and firm launches a screen with the firm name
 * under "enterprise". The effect of a tap is read back from views, from stores such as
 * PointsStore, VoteStore and CouponStore, or from the next activity started.
 */
package com.pelnerel.go

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.ui.AddressManageActivity
import com.pelnerel.go.ui.CheckoutActivity
import com.pelnerel.go.ui.CommunityActivity
import com.pelnerel.go.ui.CouponActivity
import com.pelnerel.go.ui.EnterpriseDetailActivity
import com.pelnerel.go.ui.EnterpriseDirectoryActivity
import com.pelnerel.go.ui.EnterpriseGraphActivity
import com.pelnerel.go.ui.FavoriteActivity
import com.pelnerel.go.ui.FeedbackActivity
import com.pelnerel.go.ui.HelpActivity
import com.pelnerel.go.ui.LegalTextActivity
import com.pelnerel.go.ui.OrderDetailActivity
import com.pelnerel.go.ui.OrderListActivity
import com.pelnerel.go.ui.ProductDetailActivity
import com.pelnerel.go.ui.WebsiteActivity
import com.pelnerel.go.util.CouponStore
import com.pelnerel.go.util.IdentityStore
import com.pelnerel.go.util.PointsStore
import com.pelnerel.go.util.VoteStore
import com.pelnerel.go.widget.GraphView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** One test for each screen of the first commit, started as a user reaches it. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @Before fun setUp() = signedOut()

    /**
     * Idles the main looper after selecting so the fragment transaction has run; requireView then
     * fails if that fragment has no view.
     */
    private fun tab(main: MainActivity, item: Int, tag: String): View {
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = item
        ShadowLooper.idleMainLooper()
        return main.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    /**
     * Launches cls with the firm name as the "enterprise" extra, the key that firm screens read.
     */
    private fun firm(cls: Class<out android.app.Activity>, name: String) =
        launch(cls, Intent(app, cls).putExtra("enterprise", name))

    @Test
    fun homeHotListFeaturedVoteAndFirmCard() {
        val main = launch(MainActivity::class.java)
        val home = main.supportFragmentManager.findFragmentByTag("home")!!.requireView()
        val hot = home.findViewById<LinearLayout>(R.id.hot_container)
        // The third text of each hot row is the product name, checked in ranking order.
        assertEquals(listOf("不锈钢保温杯", "无线降噪耳机", "婴儿纸尿裤", "精酿啤酒 12罐", "每日坚果礼盒"),
            (0 until hot.childCount).map { texts(hot.getChildAt(it))[2] })

        // Voting on the first featured product updates the counter, adds 10 points and shows the
        // first-vote message.
        click(home.findViewById<RecyclerView>(R.id.rv_featured).getChildAt(0).findViewById(R.id.btn_vote))
        assertEquals("已为双休投出 1 票", home.findViewById<TextView>(R.id.tv_vote_total).text)
        assertEquals(10, PointsStore.total(main))
        assertTrue(shows(main, "你已为双休投出第 1 票！"))

        // The second firm card opens the graph for 鹏城数码科技.
        click(home.findViewById<LinearLayout>(R.id.enterprise_container).getChildAt(1))
        assertEquals("鹏城数码科技", next(main, EnterpriseGraphActivity::class.java).intent.getStringExtra("enterprise"))
        click(home.findViewById(R.id.entry_directory))
        next(main, EnterpriseDirectoryActivity::class.java)
        click(home.findViewById(R.id.entry_community))
        next(main, CommunityActivity::class.java)
    }

    @Test
    fun merchantTabVotesAndOpensTheFirm() {
        val main = launch(MainActivity::class.java)
        val rv = tab(main, R.id.nav_merchant, "merchant").findViewById<RecyclerView>(R.id.rv_merchants)
        val row = rowOf(rv, "江南织造")
        click(row.findViewById(R.id.btn_vote))
        // The merchant tab records votes in VoteStore, so one tap makes its total 1.
        assertEquals(1, VoteStore.total(main))
        assertTrue(shows(main, "你已为双休投出第 1 票！"))
        // The row itself reflects the vote with +1.
        assertTrue(texts(row).contains("已投 +1"))
        click(row)
        assertEquals("江南织造", next(main, EnterpriseDetailActivity::class.java).intent.getStringExtra("enterprise"))
    }

    @Test
    fun firmDetailShowsFactsProductsAndButtons() {
        val d = firm(EnterpriseDetailActivity::class.java, "鹏城数码科技")
        // Grade, meta line, score 88 as progress, work system and product count all come from the
        // firm's data.
        assertEquals("银牌双休", d.findViewById<TextView>(R.id.tv_grade).text)
        assertEquals("3C数码 · 广东深圳", d.findViewById<TextView>(R.id.tv_meta).text)
        assertEquals(88, d.findViewById<ProgressBar>(R.id.progress_score).progress)
        assertEquals("工作制度：双休", d.findViewById<TextView>(R.id.tv_work_system).text)
        assertEquals("该厂商品（3）", d.findViewById<TextView>(R.id.tv_product_count).text)
        val products = d.findViewById<LinearLayout>(R.id.product_container)
        assertEquals(3, products.childCount)
        click(rowOf(products, "机械键盘 87键"))
        // Tapping the keyboard row passes productId 3 to the product screen.
        assertEquals(3, next(d, ProductDetailActivity::class.java).intent.getIntExtra("productId", 0))
        tap(d, R.id.btn_graph)
        next(d, EnterpriseGraphActivity::class.java)
        tap(d, R.id.btn_feedback)
        next(d, FeedbackActivity::class.java)
        // An unknown firm name finishes the screen straight away.
        assertTrue(firm(EnterpriseDetailActivity::class.java, "无此厂商").isFinishing)
    }

    @Test
    fun directorySearchFilterAndDisputeBadges() {
        val d = launch(EnterpriseDirectoryActivity::class.java)
        val records = d.findViewById<LinearLayout>(R.id.record_container)
        // The header count is the full directory size before any search.
        assertEquals("共 ${SampleData.enterpriseDirectory.size} 家厂商", d.findViewById<TextView>(R.id.tv_count).text)
        val search = d.findViewById<EditText>(R.id.et_search)
        search.setText("芯片厂")
        // 11 disputes is above the threshold, so the badge shows the count instead of the labour
        // label.
        assertEquals("仲裁11次", rowOf(records, "华南某芯片厂").findViewById<TextView>(R.id.tv_badge).text)
        search.setText("电镀厂")   // 8 disputes: not above the threshold
        assertEquals("无加班费", rowOf(records, "电镀厂").findViewById<TextView>(R.id.tv_badge).text)
        search.setText("没有这家")
        // A search with no match shows the empty message.
        assertTrue(shows(d, "未找到匹配厂商"))

        // Clears the search first so only the filter decides which rows show.
        search.setText("")
        click(viewWithText(d.findViewById(R.id.filter_container), "少加班"))
        val friendly = SampleData.enterpriseDirectory.count { it.laborType.name == "FRIENDLY" }
        // The 少加班 filter shows exactly the FRIENDLY firms.
        assertEquals(friendly, records.childCount)
        assertEquals("✓ 双休入驻", rowOf(records, "江南织造").findViewById<TextView>(R.id.tv_verified).text)
        click(rowOf(records, "江南织造"))
        // Directory rows open the firm's graph, not its detail screen.
        assertEquals("江南织造", next(d, EnterpriseGraphActivity::class.java).intent.getStringExtra("enterprise"))
    }

    @Test
    fun firmGraphListsFeedbackByCredibilityAndNodesOpenTheirFirm() {
        val g = firm(EnterpriseGraphActivity::class.java, "江南织造")
        val list = g.findViewById<LinearLayout>(R.id.feedback_container)
        // Rows are sorted by credibility: a verified employee first, an unverified report last.
        waitFor { list.childCount >= 2 }
        assertEquals("✓ 员工实名 · 工牌认证", list.getChildAt(0).findViewById<TextView>(R.id.tv_badge).text)
        assertEquals("网友爆料", list.getChildAt(list.childCount - 1).findViewById<TextView>(R.id.tv_badge).text)
        assertTrue(g.findViewById<TextView>(R.id.tv_feedback_count).text.startsWith("全网员工反馈 ("))

        val graph = g.findViewById<GraphView>(R.id.graph_view)
        waitFor { graph.nodes.isNotEmpty() }
        // Tapping another firm's node opens that firm's graph.
        tapNode(graph, "新疆棉农合作社")
        assertEquals("新疆棉农合作社", next(g, EnterpriseGraphActivity::class.java).intent.getStringExtra("enterprise"))
        tapNode(graph, "江南织造")   // the firm itself: stays
        assertEquals(null, shadowOf(g).nextStartedActivity)
    }

    @Test
    fun feedbackChecksAndPoints() {
        var f = firm(FeedbackActivity::class.java, "江南织造")
        // Checks run in order: empty content, then employee verification, then phone verification.
        tap(f, R.id.btn_submit)
        assertTrue(shows(f, "请填写反馈内容"))
        f.findViewById<EditText>(R.id.et_content).setText("确实双休")
        click(f.findViewById<RadioButton>(R.id.rb_employee))
        assertEquals(View.VISIBLE, f.findViewById<View>(R.id.verify_card).visibility)
        tap(f, R.id.btn_submit)
        assertTrue(shows(f, "员工请先完成真实性验证"))
        // btn_verify completes the employee check, so the next submit reaches the phone check.
        tap(f, R.id.btn_verify)
        tap(f, R.id.btn_submit)
        assertTrue(shows(f, "提交反馈需要先完成手机号验证"))
        // No points are awarded while a submission is refused.
        assertEquals(0, PointsStore.total(f))

        IdentityStore.save(app, 7, "local-token", "阿明", "13800000007")
        tap(f, R.id.btn_submit)
        touch(f.findViewById(R.id.btn_submit))   // tapped again while the cloud stats load: ignored
        waitFor { f.isFinishing }
        // Verified employee: 50, plus 10 as an earlier 5-star report corroborates.
        assertEquals(60, PointsStore.total(f))

        f = firm(FeedbackActivity::class.java, "江南织造")
        f.findViewById<EditText>(R.id.et_content).setText("一般般")
        click(f.findViewById<LinearLayout>(R.id.star_container).getChildAt(1))   // 2 stars: no bonus
        tap(f, R.id.btn_submit)
        waitFor { f.isFinishing }
        // The second report, not marked as an employee, adds 20 with no bonus: 60 + 20 = 80.
        assertEquals(80, PointsStore.total(f))
    }

    @Test
    fun orderGoesFromUnpaidToReceivedInListAndDetail() {
        // Buys product 5 directly with quantity 2, skipping the cart.
        val c = launch(CheckoutActivity::class.java, Intent(app, CheckoutActivity::class.java)
            .putExtra("mode", "buy").putExtra("productId", 5).putExtra("quantity", 2))
        tap(c, R.id.btn_submit)
        val list = next(c, OrderListActivity::class.java)
        val orders = list.findViewById<LinearLayout>(R.id.order_container)
        // A new order is unpaid; two 每日坚果礼盒 total ¥256.
        assertTrue(texts(orders.getChildAt(0)).containsAll(listOf("待付款", "每日坚果礼盒 x2", "¥256")))
        // The row's action pays, moving the order to awaiting shipment.
        click(orders.getChildAt(0).findViewById(R.id.btn_action))
        assertTrue(texts(orders.getChildAt(0)).contains("待发货"))

        click(orders.getChildAt(0))
        val detail = next(list, OrderDetailActivity::class.java)
        assertEquals("待发货", detail.findViewById<TextView>(R.id.tv_status).text)
        // Three logistics rows while awaiting shipment; after receipt there are five and the
        // action button is hidden.
        assertEquals(3, detail.findViewById<LinearLayout>(R.id.logistics_container).childCount)
        tap(detail, R.id.btn_action)
        assertEquals("已收货", detail.findViewById<TextView>(R.id.tv_status).text)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btn_action).visibility)
        assertEquals(5, detail.findViewById<LinearLayout>(R.id.logistics_container).childCount)
        // A fresh list reads the stored status, so the change was saved.
        assertTrue(texts(launch(OrderListActivity::class.java).findViewById(R.id.order_container)).contains("已收货"))
    }

    @Test
    fun couponIsClaimedOnceThenDisabled() {
        val a = launch(CouponActivity::class.java)
        val list = a.findViewById<LinearLayout>(R.id.coupon_container)
        click(rowOf(list, "双休好物券").findViewById(R.id.btn_claim))
        assertTrue(shows(a, "领取成功"))
        val btn = rowOf(list, "双休好物券").findViewById<TextView>(R.id.btn_claim)
        assertEquals("已领取", btn.text)
        assertFalse(btn.isEnabled)
        // CouponStore holds only coupon 2, and claiming it again returns false.
        assertEquals(listOf(2), CouponStore.claimed(a))
        assertFalse(CouponStore.claim(a, 2))
        // Other coupons stay claimable.
        assertTrue(rowOf(list, "新人专享券").findViewById<View>(R.id.btn_claim).isEnabled)
    }

    @Test
    fun helpCopiesQqOpensLegalTextsAndSharesFeedback() {
        val h = launch(HelpActivity::class.java)
        val clipboard = h.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        tap(h, R.id.tv_contact)
        // Tapping the contact copies the number to the clipboard.
        assertEquals("100000001", clipboard.primaryClip!!.getItemAt(0).text)

        tap(h, R.id.entry_privacy)
        val privacy = next(h, LegalTextActivity::class.java)
        assertEquals("隐私政策", privacy.findViewById<TextView>(R.id.tv_title).text)
        // The privacy text must mention 匿名使用统计.
        assertTrue(privacy.findViewById<TextView>(R.id.tv_content).text.contains("匿名使用统计"))
        tap(h, R.id.entry_agreement)
        assertEquals("用户服务协议", next(h, LegalTextActivity::class.java).findViewById<TextView>(R.id.tv_title).text)

        tap(h, R.id.btn_feedback)
        confirmDialog()
        // Confirming an empty dialog is refused with a toast.
        assertEquals("请先填写反馈内容", ShadowToast.getTextOfLatestToast())
        tap(h, R.id.btn_feedback)
        // The feedback dialog has exactly one input field.
        dialogFields().single().setText("图谱加载慢")
        confirmDialog()
        // The payload is copied to the clipboard: a header, a version line, then the text on its
        // own line.
        val payload = clipboard.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(payload.startsWith("【双休购反馈】\n版本：v3.7.1\n"))
        assertTrue(payload.contains("\n图谱加载慢\n"))
        // The same payload is shared through a chooser whose wrapped intent carries it as
        // EXTRA_TEXT.
        val chooser = shadowOf(h).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals(payload, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun minePointsLevelProgressJoinNoticeAndEntries() {
        // 150 points sit in the 100–500 band of the second level.
        PointsStore.add(app, 150)
        var main = launch(MainActivity::class.java)
        var mine = tab(main, R.id.nav_mine, "mine")
        assertEquals("积分 150 · 等级「真相挖掘者」", mine.findViewById<TextView>(R.id.tv_points).text)
        // 12 matches 50 of the 400 points between 100 and 500, rounded down.
        assertEquals(12, mine.findViewById<ProgressBar>(R.id.pb_points).progress)
        // 500 − 150 = 350 points to the next level.
        assertEquals("距下一级「供应链侦探」还差 350 分", mine.findViewById<TextView>(R.id.tv_points_progress).text)
        click(mine.findViewById(R.id.btn_join))
        assertTrue(shows(main, "商家入驻通道即将上线，敬请期待"))
        val entries = mapOf(R.id.entry_orders to OrderListActivity::class.java, R.id.entry_fav to FavoriteActivity::class.java,
            R.id.entry_coupon to CouponActivity::class.java, R.id.entry_address to AddressManageActivity::class.java,
            R.id.entry_community to CommunityActivity::class.java, R.id.entry_help to HelpActivity::class.java,
            R.id.entry_official_site to WebsiteActivity::class.java)
        // Each entry must start its own activity class.
        for ((id, cls) in entries) {
            click(mine.findViewById(id))
            assertEquals(cls.name, shadowOf(main).nextStartedActivity.component?.className)
        }

        // 150 + 900 = 1050 passes the top threshold of 1000, so the progress bar is hidden.
        PointsStore.add(app, 900)
        main = launch(MainActivity::class.java)
        mine = tab(main, R.id.nav_mine, "mine")
        assertEquals(View.GONE, mine.findViewById<View>(R.id.pb_points).visibility)
        assertEquals("已达最高等级「双休守护者」", mine.findViewById<TextView>(R.id.tv_points_progress).text)
    }
}
