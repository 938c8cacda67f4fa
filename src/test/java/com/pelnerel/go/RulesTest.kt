/*
 * Checks rules the screens depend on without going through any screen: feedback credibility,
 * dispute overrides on labour labels, point-level thresholds, merging of local and cloud posts and
 * feedback, order status updates, and update manifest parsing with version comparison. Calls go
 * straight to data classes and stores, with Robolectric supplying the Context the stores take.
 */
package com.pelnerel.go

import com.pelnerel.go.data.CommunityPost
import com.pelnerel.go.data.Feedback
import com.pelnerel.go.data.LaborType
import com.pelnerel.go.data.Order
import com.pelnerel.go.data.OrderItem
import com.pelnerel.go.data.effectiveColor
import com.pelnerel.go.data.effectiveLabel
import com.pelnerel.go.util.CommunityStore
import com.pelnerel.go.util.FeedbackStore
import com.pelnerel.go.util.OrderStore
import com.pelnerel.go.util.PointsStore
import com.pelnerel.go.util.UpdateChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * Builds a 4-star feedback for 江南织造 that varies only the employee flag, the verified flag and
     * the content.
     */
    private fun fb(id: Int, employee: Boolean, verified: Boolean, content: String) =
        Feedback(id, "江南织造", employee, "", verified, 4, content, "")

    @Test
    fun credibilityNeedsVerificationBeforeEmployment() {
        // Verified employee 3, verified non-employee 2, unverified employee 1: verification
        // outranks being an employee.
        assertEquals(3, fb(1, true, true, "").credibility)
        assertEquals(2, fb(1, false, true, "").credibility)
        assertEquals(1, fb(1, true, false, "").credibility)
        assertEquals("网友爆料", fb(1, true, false, "").credibilityLabel)
    }

    @Test
    fun disputesAboveEightOverrideLabelAndColour() {
        // At 8 disputes the type keeps its own label and colour; from 9 both are overridden and
        // the label shows the count.
        assertEquals("少加班", LaborType.FRIENDLY.effectiveLabel(8))
        assertEquals("#7BC67E", LaborType.FRIENDLY.effectiveColor(8))
        assertEquals("仲裁9次", LaborType.FRIENDLY.effectiveLabel(9))
        assertEquals("#FF4D2E", LaborType.FRIENDLY.effectiveColor(9))
    }

    @Test
    fun pointLevelsAndTheirBounds() {
        // 99 is still the first level; 100, 500 and 1000 each start the next one.
        assertEquals(listOf("消费投票人", "真相挖掘者", "真相挖掘者", "供应链侦探", "双休守护者"),
            listOf(99, 100, 499, 500, 1000).map { PointsStore.level(it) })
        // nextLevel gives the next threshold, or -1 once the top level is reached.
        assertEquals(listOf(100, 500, 1000, -1), listOf(0, 100, 999, 1000).map { PointsStore.nextLevel(it) })
        // currentLevelStart gives the floor of the current level; 5000 stays at 1000.
        assertEquals(listOf(0, 100, 500, 1000), listOf(99, 499, 500, 5000).map { PointsStore.currentLevelStart(it) })
    }

    @Test
    fun mergesPutTheCloudFirstAndDropDuplicateContent() {
        val local = listOf(CommunityPost(1001, "我", "a", "same", 0, ""), CommunityPost(1002, "我", "b", "own", 0, ""))
        val cloud = listOf(CommunityPost(5, "网友", "c", "same", 3, ""))
        // Cloud ids are offset, 5 becoming 100005; the local post whose content equals the cloud's
        // "same" is dropped, and the cloud post comes first.
        assertEquals(listOf(100005 to "网友", 1002 to "我"), CommunityStore.merge(local, cloud).map { it.id to it.author })

        // Local 2 is dropped as a duplicate of cloud 10; cloud 10 scores 2, while cloud 11 and
        // local 1 score 1 each and keep their cloud-then-local order.
        val merged = FeedbackStore.merge(
            listOf(fb(1, false, false, "x"), fb(2, true, true, "dup")),
            listOf(fb(10, false, true, "dup"), fb(11, false, false, "y")))
        // Cloud copy of "dup" kept; then by credibility, equal ones in cloud-then-local order.
        assertEquals(listOf(10, 11, 1), merged.map { it.id })
    }

    @Test
    fun orderStatusChangesOnlyThatOrder() {
        OrderStore.add(app, Order("A", listOf(OrderItem(1, 1, 299)), 299, "待付款", "08-01 10:00"))
        OrderStore.add(app, Order("B", listOf(OrderItem(2, 2, 499)), 998, "待付款", "08-01 11:00"))
        OrderStore.updateStatus(app, "A", "待发货")
        // An unknown order id changes nothing.
        OrderStore.updateStatus(app, "missing", "已收货")
        // Orders list newest first, so B, added later, comes before A.
        assertEquals(listOf("B" to "待付款", "A" to "待发货"), OrderStore.all(app).map { it.id to it.status })
        // Items survive the status rewrite: B still has quantity 2.
        assertEquals(2, OrderStore.all(app)[0].items[0].quantity)
    }

    @Test
    fun updateManifestParsingAndVersionCompare() {
        val v = UpdateChecker.parse("""{"versionCode":15,"url":"https://updates.example/a.apk","size":92}""")!!
        // Without versionName, it falls back to versionCode as text.
        assertEquals("15", v.versionName)
        assertEquals(92L, v.size)
        assertFalse(v.force)
        // A missing url, a versionCode of 0 or input that is not JSON each give null.
        assertNull(UpdateChecker.parse("""{"versionCode":15}"""))
        assertNull(UpdateChecker.parse("""{"versionCode":0,"url":"x"}"""))
        assertNull(UpdateChecker.parse("not json"))
        assertTrue(UpdateChecker.isNewer(14, v))
        assertFalse(UpdateChecker.isNewer(15, v))
        // A null manifest is never newer.
        assertFalse(UpdateChecker.isNewer(14, null))
    }
}
