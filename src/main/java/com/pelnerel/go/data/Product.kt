/*
 * Holds one product's catalog, price, sales, rating and quality figures, plus its supply chain as
 * a list of SupplyChainPart entries.
 */
package com.pelnerel.go.data

/**
 * Only uavPlatformIri has a default (null), so every other field must be passed when constructing
 * a Product.
 */
data class Product(
    val id: Int,
    val name: String,
    val enterprise: String,
    val category: String,
    val price: String,
    val priceValue: Int,
    val seckillPrice: Int,
    val desc: String,
    val detail: String,
    val sales: Int,
    val emoji: String,
    val rating: Float,
    val reviewCount: Int,
    val tag: String,
    val qualityScore: Float,
    val qualityNote: String,
    val goodRate: Int,
    val supplyChain: List<SupplyChainPart>,
    val sweatshopRatio: Int,
    val isOEM: Boolean,
    val uavPlatformIri: String? = null
)
