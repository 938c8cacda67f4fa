/*
 * Holds one feedback entry and derives its credibility level and display label from the
 * verification and employee flags, so the level changes whenever those flags differ.
 */
package com.pelnerel.go.data

/** 反馈数据 — 带可信度标签 */
data class Feedback(
    val id: Int,
    val enterpriseName: String,      // 企业名称
    val isEmployee: Boolean,         // 是否内部员工
    val verifyMethod: String,        // 核验方式
    val verified: Boolean,           // 是否已核验
    val rating: Int,                 // 评分
    val content: String,
    val time: String
) {
    /** 可信度等级: 1=未核验, 2=已核验, 3=已核验的内部员工 */
    val credibility: Int get() = when {
        // An employee who is not verified falls through to level 1, because being an employee does
        // not raise the level on its own.
        isEmployee && verified -> 3
        verified -> 2
        else -> 1
    }

    val credibilityLabel: String get() = when (credibility) {
        3 -> "员工实名"
        2 -> "认证用户"
        else -> "网友爆料"
    }
}
