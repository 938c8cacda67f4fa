package com.pelnerel.go.util

import com.pelnerel.go.data.GraphEdge
import com.pelnerel.go.data.GraphNode
import com.pelnerel.go.data.Product
import com.pelnerel.go.data.SampleData
import com.pelnerel.go.data.UavPlatform

/**
 * 从 KgClient 获取知识图谱，取不到时回退到 SampleData。
 * 返回 Pair<nodes, edges>。
 */
object KgRepository {

    /** 企业图谱 */
    suspend fun enterpriseGraph(name: String): Pair<List<GraphNode>, List<GraphEdge>> =
        KgClient.enterpriseGraph(name) ?: SampleData.enterpriseGraph(name)

    /** 产品图谱 */
    suspend fun productGraph(product: Product): Pair<List<GraphNode>, List<GraphEdge>> =
        KgClient.productGraph(product.name) ?: SampleData.productGraph(product)

    /** 无人机平台图谱 */
    suspend fun uavPlatformGraph(platform: UavPlatform): Pair<List<GraphNode>, List<GraphEdge>>? =
        KgClient.uavPlatformGraph(platform)
}
