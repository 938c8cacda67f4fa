package com.pelnerel.go.data

/** 订单 */
data class Order(
    val id: String,
    val items: List<OrderItem>,
    val totalAmount: Int,
    val status: String,
    val createTime: String
)
