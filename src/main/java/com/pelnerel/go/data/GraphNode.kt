package com.pelnerel.go.data

/** 穿透图节点 */
data class GraphNode(
    val id: String, val label: String, val layer: Int,
    val laborType: LaborType,
    val targetEnterprise: String? = null,
    val laborDisputes: Int = 0,
    val nodeType: NodeType = NodeType.ENTERPRISE
)
