package com.pelnerel.go.data

/**
 * 用户通知.
 */
data class UserNotice(
    val id: Int,
    /** 通知类型 */
    val kind: String,
    val title: String,
    val body: String,
    val createdAt: String = "",
)
