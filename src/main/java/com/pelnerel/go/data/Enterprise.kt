/*
 * Gathers one enterprise's profile, labor score and grade, work conditions, and survey count with
 * its note, all as read-only values.
 */
package com.pelnerel.go.data

data class Enterprise(
    val name: String,
    val industry: String,
    val city: String,
    val policy: String,
    val votes: Int,
    val laborScore: Int,
    val grade: String,
    val workSystem: String,
    val overtime: String,
    val insurance: String,
    val surveyCount: Int,
    val surveyNote: String
)
