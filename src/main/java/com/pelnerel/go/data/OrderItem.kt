package com.pelnerel.go.data

/** 订单明细行（简化：不关联 Product 对象） */
data class OrderItem(
    val productId: Int,
    val quantity: Int,
    val price: Int  // 单价
)
