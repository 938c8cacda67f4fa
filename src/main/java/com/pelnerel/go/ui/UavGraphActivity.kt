/*
 * Shows one UAV platform's component supply-chain graph. The platform id and label come from the
 * launching intent, and the label is used in the title. A lifecycle-bound coroutine then asks
 * KgRepository for a nodes/edges pair. If the result is null, a network-failure message stays in
 * the status text. Otherwise the status is hidden, nodes and then edges go into GraphView, an
 * analytics event is recorded, and taps on nodes show snackbars.
 */
package com.pelnerel.go.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.pelnerel.go.R
import com.pelnerel.go.data.NodeType
import com.pelnerel.go.data.UavPlatform
import com.pelnerel.go.util.Analytics
import com.pelnerel.go.util.KgRepository
import com.pelnerel.go.widget.GraphView
import kotlinx.coroutines.launch

class UavGraphActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_uav_graph)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        // Missing extras become empty strings instead of null, so the activity still builds a
        // UavPlatform and sends the request.
        val platformId = intent.getStringExtra("platformId") ?: ""
        val platformLabel = intent.getStringExtra("platformLabel") ?: ""
        findViewById<TextView>(R.id.tv_title).text = "$platformLabel · 供应链"

        val graph = findViewById<GraphView>(R.id.graph_view)
        val tvStatus = findViewById<TextView>(R.id.tv_status)
        tvStatus.text = "正在加载组件供应链…"

        lifecycleScope.launch {
            val uav = UavPlatform(platformId, platformLabel)
            val result = KgRepository.uavPlatformGraph(uav)
            // A null result is the only failure signal here: returning early leaves the graph
            // empty and the status text visible with the retry hint.
            if (result == null) {
                tvStatus.text = "加载失败：请检查网络连接后重试。\n\n无人机供应链数据来自云端知识图谱，需联网访问。"
                return@launch
            }

            val (nodes, edges) = result
            tvStatus.visibility = View.GONE
            graph.setNodes(nodes)
            graph.setEdges(edges)
            // The event records the graph's size, for example a graph with 12 nodes and 11 edges
            // is logged as nodes=12, edges=11.
            Analytics.track("graph_view", mapOf("kind" to "uav", "nodes" to nodes.size, "edges" to edges.size))

            // Nodes may still be drawn when there are no edges, so the snackbar explains the
            // sparse graph without replacing it.
            if (edges.isEmpty()) {
                Snackbar.make(graph, "该平台暂无组件数据", Snackbar.LENGTH_SHORT).show()
            }

            // 点击企业或固件节点时用 Snackbar 显示名称
            graph.setOnNodeClick { node ->
                when (node.nodeType) {
                    NodeType.ENTERPRISE -> Snackbar.make(graph, "组件厂商：${node.label}", Snackbar.LENGTH_SHORT).show()
                    NodeType.FIRMWARE -> Snackbar.make(graph, "固件：${node.label}", Snackbar.LENGTH_SHORT).show()
                    else -> {}
                }
            }
        }
    }
}
