/*
 * Drives the app's cloud-backed flows end to end under Robolectric: phone sign-in, merchant votes,
 * feedback, community posts, replies and tickets, knowledge-graph screens, update checks and usage
 * statistics. Each test starts from signedOut(), acts through activities or calls KgClient
 * directly, and then waits for results that arrive asynchronously. Several tests read or rewrite
 * files under stubs/target, such as mail.log for the sent code, track.log for statistics events
 * and the update manifest, so they depend on the service started by test.sh writing there.
 * verifyPhone is the shared sign-in step that the posting, replying and feedback tests run before
 * anything that needs a verified identity.
 */
package com.pelnerel.go

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelnerel.go.ui.CommunityActivity
import com.pelnerel.go.ui.EnterpriseDetailActivity
import com.pelnerel.go.ui.EnterpriseDirectoryActivity
import com.pelnerel.go.ui.EnterpriseGraphActivity
import com.pelnerel.go.ui.FeedbackActivity
import com.pelnerel.go.ui.HelpActivity
import com.pelnerel.go.ui.UavGraphActivity
import com.pelnerel.go.ui.VerifyActivity
import com.pelnerel.go.util.IdentityStore
import com.pelnerel.go.util.KgClient
import com.pelnerel.go.widget.GraphView
import java.io.File
import kotlin.math.hypot
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The jobs that go through the cloud, against the stand-in in stubs/ (started by test.sh). */
@RunWith(RobolectricTestRunner::class)
class CloudTest {

    /**
     * Directory shared with the cloud service; tests read mail.log and track.log here and
     * temporarily rewrite updates/shuangxiugou-version.json.
     */
    private val stubs = File("stubs/target")

    /**
     * Each test begins signed out, so any test that needs a verified identity calls verifyPhone
     * itself.
     */
    @Before fun setUp() = signedOut()

    /**
     * A getter, so every use builds a fresh Intent; the platform is named by its ontology IRI, and
     * platformLabel is the "Apex" label that the graph assertions expect as a node.
     */
    private val apex get() = Intent(app, UavGraphActivity::class.java)
        .putExtra("platformId", "http://uav-security.org/ontology/supply-chain#MDL_1000").putExtra("platformLabel", "Apex")

    /**
     * Builds an Intent for cls with one string extra; tests pass "enterprise" with a firm name.
     */
    private fun intent(cls: Class<*>, key: String, value: String) = Intent(app, cls).putExtra(key, value)

    /** Signs in through VerifyActivity with the code that the stand-in "sent". */
    private fun verifyPhone(phone: String) {
        val v = launch(VerifyActivity::class.java)
        v.findViewById<EditText>(R.id.et_phone).setText(phone)
        v.findViewById<EditText>(R.id.et_email).setText("me@mail.example")
        tap(v, R.id.btn_send)
        val status = v.findViewById<TextView>(R.id.tv_status)
        // The status text appears only once the send has gone through, and only then is the code
        // line for this phone present in mail.log.
        waitFor { status.text.contains("10 分钟内有效") }
        // Takes the last mail.log line that starts with the phone and a space, and keeps the text
        // after its final space as the code, so a phone verified twice uses its newest code.
        val code = File(stubs, "mail.log").readLines().last { it.startsWith("$phone ") }.substringAfterLast(' ')

        // Picks a code that always differs from the real one: 000000, or 111111 when the real code
        // is itself 000000, so this first attempt must fail.
        v.findViewById<EditText>(R.id.et_code).setText(if (code == "000000") "111111" else "000000")
        tap(v, R.id.btn_verify)
        waitFor { status.text.contains("验证失败") }
        // A rejected code must leave IdentityStore unverified.
        assertFalse(IdentityStore.isVerified)

        v.findViewById<EditText>(R.id.et_code).setText(code)
        tap(v, R.id.btn_verify)
        // A successful verification closes the screen, so isFinishing marks completion.
        waitFor { v.isFinishing }
        assertTrue(IdentityStore.isVerified)
        // The nickname is a fixed prefix plus the phone's last four digits; for 13800001234 it
        // ends in 1234.
        assertEquals("双休用户" + phone.takeLast(4), IdentityStore.nickname)
    }

    @Test
    fun phoneChecksThenVerificationHoldsTheToken() {
        val v = launch(VerifyActivity::class.java)
        v.findViewById<EditText>(R.id.et_phone).setText("1380000")
        tap(v, R.id.btn_send)
        // The phone length is checked before the email: "1380000" has 7 digits, fewer than the 11
        // required.
        assertTrue(shows(v, "请填写 11 位手机号"))
        v.findViewById<EditText>(R.id.et_phone).setText("13800001234")
        v.findViewById<EditText>(R.id.et_email).setText("no-at-sign")
        tap(v, R.id.btn_send)
        assertTrue(shows(v, "请填写正确的邮箱"))

        verifyPhone("13800001234")
        // The in-memory token must match the auth_token string saved in the shuangxiugou_prefs
        // file.
        val token = IdentityStore.token
        // Kept on the device.
        assertEquals(token, app.getSharedPreferences("shuangxiugou_prefs", Context.MODE_PRIVATE).getString("auth_token", null))
    }

    @Test
    fun merchantVoteReachesTheCloudAndFirmDetailShowsIt() {
        // Reads the cloud count first, with null counted as 0, so the test holds whatever earlier
        // runs left on the server.
        val before = KgClient.fetchVotes("江南织造") ?: 0
        val main = launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_merchant
        // Idling the main looper lets the tab switch's fragment transaction run before the list is
        // looked up.
        ShadowLooper.idleMainLooper()
        val rv = main.findViewById<RecyclerView>(R.id.rv_merchants)
        click(rowOf(rv, "江南织造").findViewById(R.id.btn_vote))
        // One tap must raise the cloud count by exactly one.
        waitFor { (KgClient.fetchVotes("江南织造") ?: 0) == before + 1 }

        val d = launch(EnterpriseDetailActivity::class.java, intent(EnterpriseDetailActivity::class.java, "enterprise", "江南织造"))
        val votes = d.findViewById<TextView>(R.id.tv_votes)
        waitFor { votes.text.contains("全网") }
        // The line adds the cloud total to a base of 12840; with before = 4 it reads 已获 12845 票支持
        // · 全网 +5.
        assertEquals("已获 ${12840 + before + 1} 票支持 · 全网 +${before + 1}", votes.text.toString())
    }

    @Test
    fun feedbackReachesTheCloudAndTheGraphMergesItByCredibility() {
        // Signs in first; ScreensTest shows that the feedback screen refuses to submit without a
        // verified phone.
        verifyPhone("13800002222")
        val firm = "蓉城木语家居"
        // Someone else's verified report, only in the cloud.
        assertTrue(KgClient.submitFeedback(firm, false, "社保认证", true, 4, "云端：旺季周六偶尔加班，有加班费"))

        val f = launch(FeedbackActivity::class.java, intent(FeedbackActivity::class.java, "enterprise", firm))
        f.findViewById<EditText>(R.id.et_content).setText("本机：下班准时，周末双休")
        tap(f, R.id.btn_submit)
        // The screen finishes only after the submission, which is when the toast read next has
        // been shown.
        waitFor { f.isFinishing }
        // Public and unverified: 20 points, plus 10 as the sample's 4-star report corroborates 5 stars.
        val toast = ShadowToast.getTextOfLatestToast()
        // The cloud total in the toast depends on earlier runs, so the regex accepts any digits
        // there while pinning the +30 points.
        assertTrue(toast, Regex("反馈已提交 \\+30 积分 · 审核通过后全网可见 · 全网累计 \\d+ 条反馈").matches(toast))
        // Waits until the cloud has stored this device's report, so the graph screen opened next
        // can fetch it.
        waitFor { KgClient.fetchFeedback(firm)!!.any { it.content == "本机：下班准时，周末双休" } }

        val g = launch(EnterpriseGraphActivity::class.java, intent(EnterpriseGraphActivity::class.java, "enterprise", firm))
        val list = g.findViewById<LinearLayout>(R.id.feedback_container)
        // A row starting with 云端 shows the cloud reports have been merged into the list before the
        // order is checked.
        waitFor { texts(list).any { it.startsWith("云端") } }
        // Collects each row's tv_content text in on-screen order.
        val contents = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_content).text.toString() }
        // Sample (verified employee), cloud (verified user), then the own post once (unverified).
        assertEquals(listOf("旺季有赶工但不多，整体挺人性化的。", "云端：旺季周六偶尔加班，有加班费", "本机：下班准时，周末双休"), contents)
    }

    @Test
    fun communityPostReachesTheCloudAndCloudLikesCount() {
        // Posting needs a verified phone, as CommunityTest checks.
        verifyPhone("13800003333")
        val a = launch(CommunityActivity::class.java)
        writePost(a, "云端帖子", "苏州一家双休工厂的探访笔记")
        waitFor { shows(a, "发布成功，已同步到社区") }
        // The cloud returns the new post with mine set for the signed-in user.
        val mine = KgClient.fetchPosts()!!.first { it.content == "苏州一家双休工厂的探访笔记" }
        assertTrue(mine.mine)

        val list = a.findViewById<LinearLayout>(R.id.post_container)
        // Waits for the row's author line to end with 我发布的, which shows the cloud copy marked as
        // this user's has replaced the local one.
        waitFor { texts(rowOf(list, "云端帖子")).any { it.endsWith("我发布的") } }
        val row = rowOf(list, "云端帖子")
        click(row.findViewById(R.id.btn_like))
        // One like shows 👍 1 on the row, and the cloud must hold the same count for that post id.
        waitFor { texts(row).contains("👍 1") }
        assertEquals(1, KgClient.fetchPosts()!!.first { it.id == mine.id }.likes)
    }

    @Test
    fun repliesTicketsAndNotices() {
        // submitPost succeeds while signed out, but submitReply is refused with the verification
        // prompt.
        assertTrue(KgClient.submitPost("求助", "某厂周末强制加班怎么办"))
        val postId = KgClient.fetchPosts()!!.first { it.content == "某厂周末强制加班怎么办" }.id
        // submitReply returns a success flag paired with the message to show.
        assertEquals(false to "请先完成手机号验证", KgClient.submitReply(postId, "某厂", "hr@factory.example", "已整改"))

        verifyPhone("13800004444")
        assertTrue(KgClient.submitPost("我的帖", "我发的帖子等企业回应"))
        val myPost = KgClient.fetchPosts()!!.first { it.mine }.id
        // An empty firm name and contact are rejected with the prompt to fill in both.
        assertEquals(false to "请填写企业全称与可核验的联系方式", KgClient.submitReply(myPost, "", "", "已整改"))
        assertEquals(true to "回应已提交", KgClient.submitReply(myPost, "鹏城数码科技", "hr@pc.example", "已整改"))
        // A second identical reply to the same post is refused.
        assertEquals(false to "你已经提交过了", KgClient.submitReply(myPost, "鹏城数码科技", "hr@pc.example", "已整改"))
        // fetchReplies takes several post ids and maps them to their replies; only the own post
        // has one.
        assertEquals(listOf("已整改"), KgClient.fetchReplies(listOf(myPost, postId))[myPost]!!.map { it.body })

        // A ticket names the target kind "post", its id, a reason, a contact phone and a
        // description.
        assertEquals(true to "投诉已受理", KgClient.submitTicket("post", postId, "虚假信息", "13800004444", "内容不实"))
        val kinds = KgClient.fetchNotices().map { it.kind }
        // Both the reply and the ticket must have produced notices, of kinds "reply" and "ticket".
        assertTrue(kinds.containsAll(listOf("reply", "ticket")))
    }

    @Test
    fun graphsComeFromTheKnowledgeGraph() {
        // The cloud also links a firm to the outside suppliers of its own products.
        val g = launch(EnterpriseGraphActivity::class.java, intent(EnterpriseGraphActivity::class.java, "enterprise", "鹏城数码科技"))
        val graph = g.findViewById<GraphView>(R.id.graph_view)
        // Nodes fill in asynchronously, so the test waits for them before reading labels.
        waitFor { graph.nodes.isNotEmpty() }
        assertTrue(graph.nodes.map { it.label }.containsAll(listOf("某杯具代工厂", "华南某芯片厂", "全国数码渠道")))

        val u = launch(UavGraphActivity::class.java, apex)
        val uav = u.findViewById<GraphView>(R.id.graph_view)
        waitFor { uav.nodes.isNotEmpty() }
        // Exactly five labels: the platform, its two components, and a maker and a firmware
        // attached to the flight controller.
        assertEquals(setOf("Apex", "Orqa 飞控", "40A 电调", "Orqa", "Betaflight"), uav.nodes.map { it.label }.toSet())
        // The status text is hidden once the graph has loaded.
        assertEquals(android.view.View.GONE, u.findViewById<TextView>(R.id.tv_status).visibility)
    }

    @Test
    fun uavGraphDrawsMakerAndFirmwareBesideTheirComponent() {
        val uav = launch(UavGraphActivity::class.java, apex).findViewById<GraphView>(R.id.graph_view)
        waitFor { uav.nodes.isNotEmpty() }
        // Drawing once onto a bitmap the size of the view comes before reading uav.positions, so
        // node coordinates are laid out.
        uav.draw(Canvas(Bitmap.createBitmap(uav.width, uav.height, Bitmap.Config.ARGB_8888)))
        // Maps each label to its drawn position, looked up by node id.
        val at = uav.nodes.associate { it.label to uav.positions.getValue(it.id) }
        for (outer in listOf("Orqa", "Betaflight")) {   // both hang from Orqa 飞控
            // For each outer node, picks the component at the smallest Euclidean distance; Orqa 飞控
            // must be nearer than 40A 电调.
            val near = listOf("Orqa 飞控", "40A 电调").minBy { hypot(at.getValue(it).x - at.getValue(outer).x, at.getValue(it).y - at.getValue(outer).y) }
            assertEquals(outer, "Orqa 飞控", near)
        }
    }

    @Test
    fun updateCheckFromMineDownloadsAndReachesTheInstaller() {
        val main = launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_mine
        ShadowLooper.idleMainLooper()
        tap(main, R.id.entry_check_update)
        // The first dialog offers version 3.8.0 from the manifest.
        waitFor { texts(latestDialog().window!!.decorView).any { it.contains("发现新版本 3.8.0") } }
        // Confirming starts the download; the next dialog, asking to allow app installs, appears
        // only after it.
        confirmDialog()
        waitFor { texts(latestDialog().window!!.decorView).any { it.contains("需要允许安装应用") } }
        // The APK lands in cache under update/, named with versionCode 15, and must be exactly 92
        // bytes.
        assertEquals(92L, File(main.cacheDir, "update/shuangxiugou-15.apk").length())

        val manifest = File(stubs, "updates/shuangxiugou-version.json")
        val published = manifest.readText()
        try {
            // With versionCode 14 the manifest is no longer newer than the installed app, so the
            // check reports the current version name.
            manifest.writeText(JSONObject(published).put("versionCode", 14).toString())
            // Clears old toasts so the wait below sees only the one from this check.
            ShadowToast.reset()
            tap(main, R.id.entry_check_update)
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("已是最新版本 3.7.1", ShadowToast.getTextOfLatestToast())
        } finally {
            // Restores the published manifest even when an assertion fails, so later tests and
            // runs see version 15 again.
            manifest.writeText(published)
        }
    }

    @Test
    fun statisticsCarryTheDeviceNumberAndStopWhenSwitchedOff() {
        val log = File(stubs, "track.log")
        // Parses each track.log line as a JSON object; before the file exists there are no events.
        fun lines() = if (log.exists()) log.readLines().map { JSONObject(it) } else emptyList()
        launch(MainActivity::class.java)
        val d = launch(EnterpriseDirectoryActivity::class.java)
        // The anonymous device id is stored in the shuangxiugou_analytics prefs and must exist by
        // now.
        val device = app.getSharedPreferences("shuangxiugou_analytics", Context.MODE_PRIVATE).getString("device_id", null)
        assertNotNull(device)
        d.findViewById<EditText>(R.id.et_search).setText("某印刷")
        waitFor { lines().any { it.getString("device") == device && it.getString("event") == "search" } }
        // Takes this device's latest search event, ignoring lines left by other runs or devices.
        val search = lines().last { it.getString("device") == device && it.getString("event") == "search" }
        assertFalse(search.toString().contains("某印刷"))
        // The event carries only the query length, 3 for 某印刷, never the text itself.
        assertEquals(3, search.getJSONObject("props").getInt("len"))
        assertEquals("3.7.1", search.getString("version"))

        val help = launch(HelpActivity::class.java)
        // Switching statistics off on the help screen must stop further events.
        help.findViewById<SwitchCompat>(R.id.swAnalytics).isChecked = false
        val count = lines().size
        d.findViewById<EditText>(R.id.et_search).setText("某印刷厂")
        // There is no event to wait for, so a fixed pause gives any event time to reach the log
        // before the count is compared.
        Thread.sleep(1500)
        assertEquals(count, lines().size)
    }
}
