package com.pelnerel.go.data

/** 回复 */
data class PostReply(
    val id: Int,
    val postId: Int,
    val orgName: String,
    val body: String,
    val createdAt: String = ""
)
