/*
 * Describes one community post; mine and pending both default to false when omitted.
 */
package com.pelnerel.go.data

data class CommunityPost(
    val id: Int,
    val author: String,
    val title: String,
    val content: String,
    val likes: Int,
    val time: String,
    val mine: Boolean = false,
    val pending: Boolean = false
)
