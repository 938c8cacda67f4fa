/*
 * Picks a LaborType's display color and label, switching both to warning values once disputes
 * exceed the threshold.
 */
package com.pelnerel.go.data

/**
 * 劳动者权益类型颜色映射
 */
fun LaborType.effectiveColor(disputes: Int): String =
    if (disputes > DISPUTE_THRESHOLD) "#FF4D2E" else color

/**
 * Strictly greater: 8 disputes keep the normal label, while 9 gives "仲裁9次".
 */
fun LaborType.effectiveLabel(disputes: Int): String =
    if (disputes > DISPUTE_THRESHOLD) "仲裁${disputes}次" else label

/** 仲裁次数超过该值时改用警示色与仲裁次数标签 */
const val DISPUTE_THRESHOLD = 8
