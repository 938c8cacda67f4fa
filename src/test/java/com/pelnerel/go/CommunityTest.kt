/*
 * Checks the community screen and the official-site screen: sample posts from SampleData are
 * listed, posting is gated on a verified phone, a verified user's post comes first and survives
 * reopening, and a like raises a count. Each test starts signed out; the second signs in by saving
 * an identity straight into IdentityStore rather than through VerifyActivity.
 */
package com.pelnerel.go

import android.widget.LinearLayout
import android.webkit.WebView
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.ui.CommunityActivity
import com.pelnerel.go.ui.VerifyActivity
import com.pelnerel.go.ui.WebsiteActivity
import com.pelnerel.go.util.IdentityStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Community posts and the official site page. */
@RunWith(RobolectricTestRunner::class)
class CommunityTest {

    @Before fun setUp() = signedOut()

    @Test
    fun listShowsSamplePostsAndPostingNeedsAVerifiedPhone() {
        val a = launch(CommunityActivity::class.java)
        val list = a.findViewById<LinearLayout>(R.id.post_container)
        // Rows fill in asynchronously; waiting for at least as many rows as sample posts means
        // every sample title can be found.
        waitFor { list.childCount >= SampleData.communityPosts.size }
        SampleData.communityPosts.forEach { assertTrue(shows(a, it.title)) }

        tap(a, R.id.btn_post)
        assertTrue(shows(a, "发帖需要先完成手机号验证"))
        // The prompt offers 去验证, which must open VerifyActivity.
        tapText(a, "去验证")
        next(a, VerifyActivity::class.java)
    }

    @Test
    fun verifiedPostComesFirstAndStaysAfterReopening() {
        // Saves an identity directly, skipping the phone flow; the nickname 阿明 is the author shown
        // on the new post.
        IdentityStore.save(app, 7, "local-token", "阿明", "13800000007")
        val a = launch(CommunityActivity::class.java)
        writePost(a, "", "只有内容")
        // A post with an empty title is rejected.
        assertTrue(shows(a, "标题和内容都需要填写"))

        writePost(a, "宝藏工厂", "宁波有家做了十年双休的文具厂")
        val first = a.findViewById<LinearLayout>(R.id.post_container).getChildAt(0)
        assertTrue(texts(first).contains("宝藏工厂"))
        assertTrue(texts(first).any { it.startsWith("阿明") })

        val again = launch(CommunityActivity::class.java)
        // A fresh launch reads the saved post back; more rows than sample posts means it has
        // loaded.
        waitFor { again.findViewById<LinearLayout>(R.id.post_container).childCount > SampleData.communityPosts.size }
        assertTrue(texts(again.findViewById<LinearLayout>(R.id.post_container).getChildAt(0)).contains("宝藏工厂"))
    }

    @Test
    fun likeOnASamplePostRaisesItsCountOnScreen() {
        val a = launch(CommunityActivity::class.java)
        val row = rowOf(a.findViewById(R.id.post_container), SampleData.communityPosts[0].title)
        click(row.findViewById(R.id.btn_like))
        // The on-screen count must be the sample's likes plus one.
        assertTrue(texts(row).contains("👍 ${SampleData.communityPosts[0].likes + 1}"))
    }

    @Test
    fun websiteLoadsTheOfficialSite() {
        val a = launch(WebsiteActivity::class.java)
        // The WebView is the first child of the activity's content view.
        val web = a.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://www.kg-host.example/", shadowOf(web).lastLoadedUrl)
    }
}
