package com.pelnerel.go.util

import com.pelnerel.go.data.GraphEdge
import com.pelnerel.go.data.GraphNode
import com.pelnerel.go.data.Product
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.data.UavPlatform

/**
 * 知識グラフを KgClient から取得し、取得できない場合は SampleData へフォールバックする。
 * 返却値は Pair<nodes, edges>。
 */
object KgRepository {

    /** 企業グラフ */
    suspend fun enterpriseGraph(name: String): Pair<List<GraphNode>, List<GraphEdge>> =
        KgClient.enterpriseGraph(name) ?: SampleData.enterpriseGraph(name)

    /** 製品グラフ */
    suspend fun productGraph(product: Product): Pair<List<GraphNode>, List<GraphEdge>> =
        KgClient.productGraph(product.name) ?: SampleData.productGraph(product)

    /** 無人機プラットフォームのグラフ */
    suspend fun uavPlatformGraph(platform: UavPlatform): Pair<List<GraphNode>, List<GraphEdge>>? =
        KgClient.uavPlatformGraph(platform)
}
