package com.pelnerel.go

import android.content.Intent
import android.widget.TextView
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.ui.CommunityActivity
import com.pelnerel.go.ui.EnterpriseGraphActivity
import com.pelnerel.go.ui.ProductGraphActivity
import com.pelnerel.go.ui.UavGraphActivity
import com.pelnerel.go.util.IdentityStore
import com.pelnerel.go.widget.GraphView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the app does when its cloud can't be reached: test.sh runs these with the stand-in stopped. */
@RunWith(RobolectricTestRunner::class)
class CloudOfflineTest {

    private fun labels(graph: GraphView): List<String> {
        waitFor { graph.nodes.isNotEmpty() }
        return graph.nodes.map { it.label }
    }

    @Test
    fun graphsFallBackToTheSampleData() {
        val firm = launch(EnterpriseGraphActivity::class.java,
            Intent(app, EnterpriseGraphActivity::class.java).putExtra("enterprise", "鹏城数码科技"))
        assertEquals(SampleData.enterpriseGraph("鹏城数码科技").first.map { it.label },
            labels(firm.findViewById(R.id.graph_view)))

        val product = launch(ProductGraphActivity::class.java,
            Intent(app, ProductGraphActivity::class.java).putExtra("productId", 2))
        assertEquals(SampleData.productGraph(SampleData.byId(2)!!).first.map { it.label },
            labels(product.findViewById(R.id.graph_view)))
    }

    @Test
    fun uavGraphSaysItFailed() {
        val u = launch(UavGraphActivity::class.java, Intent(app, UavGraphActivity::class.java)
            .putExtra("platformId", SampleData.byId(13)!!.uavPlatformIri).putExtra("platformLabel", "Apex"))
        val status = u.findViewById<TextView>(R.id.tv_status)
        waitFor { status.text.startsWith("加载失败") }
    }

    @Test
    fun aPostIsKeptOnTheDeviceWhenTheCloudCopyFails() {
        IdentityStore.save(app, 7, "local-token", "阿明", "13800000007")
        val a = launch(CommunityActivity::class.java)
        writePost(a, "离线帖", "没网也能先存下来")
        waitFor { shows(a, "已发布，暂存本机（云端同步失败）") }
        assertTrue(shows(a, "离线帖"))
    }
}
