package com.pelnerel.go.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.pelnerel.go.R
import com.pelnerel.go.data.NodeType
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.util.Analytics
import com.pelnerel.go.util.KgRepository
import com.pelnerel.go.widget.GraphView
import kotlinx.coroutines.launch

/** 产品供应链图谱：产品 → 组件 → 供应商（云端优先，失败用本地数据）。 */
class ProductGraphActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_graph)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        val product = SampleData.byId(intent.getIntExtra("productId", 0)) ?: return finish()
        findViewById<TextView>(R.id.tv_title).text = "${product.name} · 供应链图谱"

        val graph = findViewById<GraphView>(R.id.graph_view)
        lifecycleScope.launch {
            val (nodes, edges) = KgRepository.productGraph(product)
            graph.setNodes(nodes)
            graph.setEdges(edges)
            Analytics.track("graph_view", mapOf("kind" to "product", "nodes" to nodes.size, "edges" to edges.size))

            if (edges.isEmpty()) {
                Snackbar.make(graph, "该商品暂无供应链数据", Snackbar.LENGTH_SHORT).show()
            }

            // 点供应商节点，打开该厂商的图谱
            graph.setOnNodeClick { node ->
                val target = node.targetEnterprise
                if (node.nodeType == NodeType.ENTERPRISE && target != null) {
                    startActivity(
                        Intent(this@ProductGraphActivity, EnterpriseGraphActivity::class.java)
                            .putExtra("enterprise", target)
                    )
                }
            }
        }
    }
}
