/*
 * Classifies labor conditions by overtime and pay, each with a hex color and label.
 */
package com.pelnerel.go.data

/** 劳资类型 */
enum class LaborType(val color: String, val label: String) {
    SWEATSHOP("#FF4D2E", "无加班费"),
    LOW_PAY("#F9A825", "低薪加班"),
    HIGH_PAY("#7C4DFF", "高薪加班"),
    FRIENDLY("#7BC67E", "少加班")
}
