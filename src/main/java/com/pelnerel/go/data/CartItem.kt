/*
 * Pairs a product id with a quantity as one read-only value.
 */
package com.pelnerel.go.data

data class CartItem(val productId: Int, val quantity: Int)
