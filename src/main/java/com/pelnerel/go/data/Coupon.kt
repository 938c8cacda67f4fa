/*
 * Holds a coupon's id and title with integer threshold and amount.
 */
package com.pelnerel.go.data

data class Coupon(val id: Int, val title: String, val threshold: Int, val amount: Int)
