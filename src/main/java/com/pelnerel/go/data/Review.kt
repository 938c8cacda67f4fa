/*
 * Holds one user review: an integer rating, text content and time as a string.
 */
package com.pelnerel.go.data

data class Review(
    val user: String,
    val rating: Int,
    val content: String,
    val time: String
)
