/*
 * Shows one enterprise's relation graph and its feedback list, keyed by the enterprise name read
 * from the launch intent. The graph loads in a lifecycle-bound coroutine, and tapping a node opens
 * a new copy of this screen for that node's enterprise. Feedback renders in two passes: the local
 * list right away, then a merged local and cloud list once the coroutine returns. onResume reloads
 * feedback so entries saved in FeedbackActivity appear on return. enterpriseName is the state all
 * of this shares, and it must be set in onCreate before any load.
 */
package com.pelnerel.go.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.pelnerel.go.R
import com.pelnerel.go.data.Feedback
import com.pelnerel.go.util.Analytics
import com.pelnerel.go.util.FeedbackStore
import com.pelnerel.go.util.KgRepository
import com.pelnerel.go.widget.GraphView
import kotlinx.coroutines.launch

/** 厂商图谱：展示企业关联关系与员工反馈 */
class EnterpriseGraphActivity : AppCompatActivity() {
    /**
     * Stays empty until onCreate reads the extra, and onResume uses that emptiness to skip
     * reloading.
     */
    private var enterpriseName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enterprise_graph)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        // A missing extra gives an empty name, which is still passed to the repository and the
        // feedback store.
        enterpriseName = intent.getStringExtra("enterprise") ?: ""
        findViewById<TextView>(R.id.tv_title).text = "$enterpriseName · 厂商图谱"

        // 关系数据从仓库异步加载
        val graph = findViewById<GraphView>(R.id.graph_view)
        // The coroutine is tied to the activity lifecycle, so it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            // The result is destructured as a pair, with nodes first and edges second.
            val (nodes, edges) = KgRepository.enterpriseGraph(enterpriseName)
            graph.setNodes(nodes)
            graph.setEdges(edges)
            Analytics.track("graph_view", mapOf("kind" to "enterprise", "nodes" to nodes.size, "edges" to edges.size))

            // The check uses edges, so a graph that has nodes but no links still shows the notice.
            if (edges.isEmpty()) {
                Snackbar.make(graph, "该厂商暂无更多关联数据", Snackbar.LENGTH_SHORT).show()
            }

            // 点图谱节点，切换到该节点关联的厂商
            graph.setOnNodeClick { node ->
                val target = node.targetEnterprise
                // Nodes with no target, or pointing back to the current enterprise, are ignored.
                // Any other target pushes a new instance onto the back stack, so Back walks the
                // chain of visited enterprises.
                if (target != null && target != enterpriseName) {
                    startActivity(
                        Intent(this@EnterpriseGraphActivity, EnterpriseGraphActivity::class.java)
                            .putExtra("enterprise", target)
                    )
                }
            }
        }

        // 员工匿名反馈入口（进入反馈填报页）
        findViewById<View>(R.id.btn_feedback).setOnClickListener {
            // The name is passed along so the new feedback is filed against this enterprise.
            startActivity(
                Intent(this, FeedbackActivity::class.java)
                    .putExtra("enterprise", enterpriseName)
            )
        }

        loadFeedback()
    }

    override fun onResume() {
        super.onResume()
        // 返回时刷新反馈
        if (enterpriseName.isNotEmpty()) loadFeedback()
    }

    /** 双源合并：本地反馈 + 云端反馈。 */
    private fun loadFeedback() {
        // Rendering the local list synchronously gives content on screen before the cloud call
        // finishes.
        renderFeedback(FeedbackStore.all(this, enterpriseName)) // 先用本地快速出首屏
        lifecycleScope.launch {
            // The local list is read again inside the coroutine, so entries saved since the first
            // render are included. Merge order and ranking are handled by FeedbackStore.
            val merged = FeedbackStore.merge(
                FeedbackStore.all(this@EnterpriseGraphActivity, enterpriseName),
                FeedbackStore.cloud(enterpriseName)
            )
            // This second render replaces the first, because renderFeedback clears the container
            // each time.
            renderFeedback(merged)
        }
    }

    /**
     * Rebuilds every row from scratch in the order given. The header uses the list size, so four
     * entries show a count of 4.
     */
    private fun renderFeedback(all: List<Feedback>) {
        val container = findViewById<LinearLayout>(R.id.feedback_container)
        container.removeAllViews()
        findViewById<TextView>(R.id.tv_feedback_count).text =
            "全网员工反馈 (${all.size} 条 · 按可信度排序)"

        for (f in all) {
            val row = layoutInflater.inflate(R.layout.item_feedback, container, false)
            val badge = row.findViewById<TextView>(R.id.tv_badge)
            // Credibility 3 shows the verify method and 2 shows the certified label, both on the
            // grade background. Any other value falls to the third label with the tag background.
            when (f.credibility) {
                3 -> {
                    badge.text = "✓ 员工实名 · ${f.verifyMethod}"
                    badge.setBackgroundResource(R.drawable.bg_grade)
                }
                2 -> {
                    badge.text = "✓ 认证用户"
                    badge.setBackgroundResource(R.drawable.bg_grade)
                }
                else -> {
                    badge.text = "网友爆料"
                    badge.setBackgroundResource(R.drawable.bg_tag)
                }
            }
            // For example, rating 3 gives three filled stars, two empty ones, then "3.0".
            row.findViewById<TextView>(R.id.tv_stars).text =
                "★".repeat(f.rating) + "☆".repeat(5 - f.rating) + "  ${f.rating}.0"
            row.findViewById<TextView>(R.id.tv_content).text = f.content
            row.findViewById<TextView>(R.id.tv_time).text = f.time
            container.addView(row)
        }
    }

}
