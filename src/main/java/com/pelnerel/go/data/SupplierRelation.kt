/*
 * Describes one named supplier relation with labor score and LaborType; laborDisputes defaults to
 * 0.
 */
package com.pelnerel.go.data

data class SupplierRelation(
    val name: String,
    val relation: String,
    val laborScore: Int,
    val laborType: LaborType,
    val laborDisputes: Int = 0
)
