/*
 * Summarizes an enterprise by labor type, score and verification; laborDisputes defaults to zero.
 */
package com.pelnerel.go.data

data class EnterpriseRecord(
    val name: String,
    val laborType: LaborType,
    val laborScore: Int,
    val industry: String,
    val city: String,
    val isVerified: Boolean,
    val laborDisputes: Int = 0
)
