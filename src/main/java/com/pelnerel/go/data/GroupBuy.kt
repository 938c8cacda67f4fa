package com.pelnerel.go.data

/** 拼团 */
data class GroupBuy(
    val productId: Int,
    val groupPrice: Int,
    val needCount: Int,
    val joinedCount: Int
)
