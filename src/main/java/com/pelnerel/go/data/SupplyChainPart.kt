/*
 * Records one component's supplier, labor score, cost ratio and LaborType; laborDisputes defaults
 * to 0.
 */
package com.pelnerel.go.data

data class SupplyChainPart(
    val component: String,
    val supplier: String,
    val laborScore: Int,
    val costRatio: Int,
    val laborType: LaborType,
    val laborDisputes: Int = 0
)
