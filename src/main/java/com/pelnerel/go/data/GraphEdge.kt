package com.pelnerel.go.data

/** 穿透图边 */
data class GraphEdge(
    val from: String, val to: String, val relation: String = ""
)
